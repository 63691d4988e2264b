package org.gzy.adproject.popad;

/**
 * Stand-in for the maker's ad library: told when a pop-up ad is closed.
 */
public interface OnPopAdWindowCloseListener {
    void onPopAdWindowClose();
}
