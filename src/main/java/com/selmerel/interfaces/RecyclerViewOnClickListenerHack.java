/*
 * Receives row taps from the adapters, with the row's adapter position.
 */
package com.selmerel.interfaces;

import android.view.View;

public interface RecyclerViewOnClickListenerHack {

    void onClickListener(View view, int position);
}
