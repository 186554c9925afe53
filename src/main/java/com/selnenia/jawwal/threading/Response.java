package com.selnenia.jawwal.threading;

/**
 * An extension of {@link BaseResponse} abstracted class, 
 * with {@code T} as method output
 * and {@link Throwable} as referable error to be used
 */
public class Response<T> extends BaseResponse<T, Throwable> {

    /**
     * Public field with no accessor; it stays null unless assigned directly.
     */
    public String manyake;

}
