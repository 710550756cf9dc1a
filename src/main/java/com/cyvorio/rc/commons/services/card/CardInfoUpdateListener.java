/*
 * Type accepted by CardServiceObserver.addListener; it declares no methods.
 */
package com.cyvorio.rc.commons.services.card;

public interface CardInfoUpdateListener {
}
