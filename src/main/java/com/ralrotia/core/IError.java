package com.ralrotia.core;

/**
 * Empty interface: it declares no methods or constants.
 */
public interface IError {
}
