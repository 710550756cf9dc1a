// Stand-in for the maker's framework interface com.hyena.framework.service.BaseService: the contract
// of every service registered by name in a BaseServiceManager.
package com.hyena.framework.service;

public interface BaseService {
    void releaseAll();
}
