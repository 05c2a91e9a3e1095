/*
 * Lists two out-of-quota choices: run as non-expedited work, or drop the request.
 */
package app.work;

public enum OutOfQuotaPolicy {
    RUN_AS_NON_EXPEDITED_WORK_REQUEST,
    DROP_WORK_REQUEST
}
