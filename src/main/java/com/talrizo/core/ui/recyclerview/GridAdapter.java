package com.talrizo.core.ui.recyclerview;

/**
 * Adapter fixed to Object items; declares nothing of its own.
 */
public abstract class GridAdapter extends ViewHolderAdapter<Object> {
}
