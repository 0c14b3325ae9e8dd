/*
 * Stand-in for BottomNavigationViewEx (com.ittianyu): Material's BottomNavigationView with the few
 * helpers MainActivity calls, done with Material's public API and the item views' TextViews.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false: the selected label keeps the size of the others, so nothing scales on selection. */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        if (!enable) {
            for (int i = 0; i < getMenu().size(); i++) {
                List<TextView> labels = labels(getBottomNavigationItemView(i));
                if (labels.size() == 2) {
                    labels.get(1).setTextSize(TypedValue.COMPLEX_UNIT_PX, labels.get(0).getTextSize());
                }
            }
        }
        return this;
    }

    /** false: every label is always shown (no shifting mode). */
    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        return this;
    }

    /** false: the selected item does not move sideways. */
    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    /** Sets every item label (selected or not) to this size in sp. */
    public BottomNavigationViewEx setTextSize(float sp) {
        for (int i = 0; i < getMenu().size(); i++) {
            for (TextView label : labels(getBottomNavigationItemView(i))) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            }
        }
        return this;
    }

    /** The item view at this position of the menu view. */
    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomNavigationMenuView) {
                return (BottomNavigationItemView) ((BottomNavigationMenuView) child).getChildAt(position);
            }
        }
        return null;
    }

    /** Selects the item at this index, as a tap would (the selection listener is called). */
    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }

    /** The item's labels in layout order: the small (unselected) one, then the large one. */
    private static List<TextView> labels(View view) {
        List<TextView> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(labels(group.getChildAt(i)));
            }
        }
        return found;
    }
}
