package com.selnenia.jawwal.threading;

/**
 * An extension of {@link BaseResponse} abstracted class, 
 * with {@code T} as method output
 * and {@link Throwable} as referable error to be used
 */
public class Response<T> extends BaseResponse<T, Throwable> {

    /**
     * The server's message of the last answer, where a task sets it; else null.
     */
    public String message;

}
