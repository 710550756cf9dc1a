/*
 * Declares no methods, so implementing it requires nothing.
 */
package com.cyvorio.en.services.login;

public interface RegisterListener {
}
