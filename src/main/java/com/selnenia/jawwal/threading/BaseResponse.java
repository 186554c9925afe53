/*
 * Carries a task's outcome back to its callback in three public fields: the task fills them and
 * the callback reads them.
 */
package com.selnenia.jawwal.threading;

/**
 * What a task hands back to its callback: a status code, the result and an extra value. The tasks
 * set status 1 on success, 4 on a connectivity failure and 8 on a data failure, and put the
 * failure's cause in extra.
 *
 * @param <T> type of the result
 * @param <E> type of the extra value
 */
public abstract class BaseResponse<T, E> {

	public int status;

	public T data;

	public E extra;

}
