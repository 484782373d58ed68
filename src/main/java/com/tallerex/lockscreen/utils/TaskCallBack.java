/*
 * Callback contract for a task that can report progress of type Report, fail with a Throwable, and
 * finish with a Result through onComplete and onSuccess. The nested abstract classes fix Report to
 * Void. They give empty bodies to every method except the ones a caller must write.
 */
package com.tallerex.lockscreen.utils;

public interface TaskCallBack<Report, Result> {
    /**
     * Receives intermediate reports; all three adapters below give it an empty body.
     */
    void onReport(Report report);

    /**
     * The adapters give failures an empty body, except SimpleTaskCallback, where onFail stays
     * abstract.
     */
    void onFail(Throwable exception);

    void onComplete(Result result);

    void onSuccess(Result result);

    /**
     * Only onSuccess has to be implemented.
     */
    abstract class SimplestTaskCallback<Result> implements TaskCallBack<Void, Result> {
        @Override
        public void onReport(Void aVoid) {
        }

        @Override
        public void onFail(Throwable exception) {
        }

        @Override
        public void onComplete(Result result) {
        }
    }

    /**
     * Only onComplete has to be implemented.
     */
    abstract class SimpleTaskCallbackWithoutKnowingState<Result> implements TaskCallBack<Void, Result> {
        @Override
        public void onReport(Void aVoid) {
        }

        @Override
        public void onFail(Throwable exception) {
        }

        @Override
        public void onSuccess(Result result) {
        }

    }

    /**
     * onFail and onSuccess have to be implemented.
     */
    abstract class SimpleTaskCallback<Result> implements TaskCallBack<Void, Result> {
        @Override
        public void onReport(Void aVoid) {
        }

        @Override
        public void onComplete(Result result) {
        }

    }
}
