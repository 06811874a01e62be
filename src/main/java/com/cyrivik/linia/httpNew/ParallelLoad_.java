package com.cyrivik.linia.httpNew;

import android.content.Context;

/**
 * Builds ParallelLoad beans; there is nothing to inject, so only the context is kept.
 */
public final class ParallelLoad_<E>
    extends ParallelLoad<E>
{

    private Context context_;

    private ParallelLoad_(Context context) {
        context_ = context;
        init_();
    }

    public static <E> ParallelLoad_<E> getInstance_(Context context) {
        return new ParallelLoad_<E>(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
