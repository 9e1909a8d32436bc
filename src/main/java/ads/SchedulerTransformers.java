/*
 * Provides shared transformers that run upstream work on the RxJava IO scheduler and deliver
 * results on the Android main thread, for use with compose().
 */
package ads;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.CompletableTransformer;
import io.reactivex.SingleTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class SchedulerTransformers {
    /**
     * One raw instance is reused for every T. The unchecked cast in getSingleTransformer holds
     * because the lambda changes only threads, never the item type.
     */
    private static final SingleTransformer singleTransformer = (upstream) -> upstream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    @SuppressWarnings("unchecked")
    public static <T> SingleTransformer<T, T> getSingleTransformer() {
        return singleTransformer;
    }

    private static final CompletableTransformer completableTransformer = (upstream) -> upstream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    public static CompletableTransformer getCompletableTransformer() {
        return completableTransformer;
    }
}
