/*
 * Empty marker interface for submit callbacks; it declares no methods.
 */
package com.cyvorio.en.services.submit;

public interface SubmitListener {
}
