package com.talrizo.core.ui.recyclerview;

/**
 * Adapter fixed to the plain ViewHolder type; declares nothing of its own.
 */
public abstract class GridAdapter extends ViewHolderAdapter<ViewHolder> {
}
