/*
 * Builds and shows the app's modal dialogs: confirm dialogs, dialogs with optional buttons or a
 * title, a text input dialog with a validator hook, and a list menu. Every method except
 * showContextMenu posts its work through MainThread.runOnUiThread, so those can be called from any
 * thread; showContextMenu builds its dialog on the calling thread. Each successful show stores the
 * new dialog in lastDialog as a WeakReference, which reaches the latest dialog without keeping it
 * alive. Exceptions while building or showing are caught, so a failure means no dialog appears and
 * no callback runs.
 */
package com.talrizo.osyg.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.PageHost;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.cache.Consumer;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Extends UiUtil, which supplies lastDialog, showKeyboard and showToast; those are used here and
 * by other classes without being declared in this class.
 */
public final class DialogHelper extends UiUtil {

    /**
     * Fixed confirm and cancel labels, with the listeners passed straight to AlertDialog. A null
     * listener still leaves a working button, because AlertDialog dismisses itself after any
     * button press.
     */
    public static void showConfirmDialog(final PageHost host, final String message, final DialogInterface.OnClickListener onOkListener, final DialogInterface.OnClickListener onCancelListener) {
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any failure, such as a null host or a context that can no longer show windows,
                // is swallowed without logging.
                try {
                    Dialog dialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
                    builder.setMessage(message);
                    builder.setPositiveButton("确定", onOkListener);
                    builder.setNegativeButton("取消", onCancelListener);
                    dialog = builder.create();
                    dialog.show();
                    // Only reached after show() returns, so lastDialog never points at a dialog
                    // that failed to appear.
                    lastDialog = new WeakReference<Dialog>(dialog);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 显示消息确认对话框
     */
    public static void showOptionDialog(final PageHost host, final String message, final String confirmText, final String cancelText, final Consumer<Void> confirmCallback, final Consumer<Void> cancelCallback) {
        // Unlike showConfirmDialog, the caller gives the button texts and Consumer callbacks; each
        // callback is called with null because it carries no value.
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Dialog dialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
                    builder.setMessage(message);
                    // Null or whitespace-only text gets a null listener, so pressing that button
                    // only dismisses and confirmCallback never runs from it.
                    builder.setPositiveButton(confirmText, confirmText == null || confirmText.trim().length() <= 0 ? null : new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (confirmCallback != null) {
                                confirmCallback.accept(null);
                            }
                        }
                    });
                    // Same rule as the confirm button: blank cancelText means cancelCallback can
                    // never fire from this button.
                    builder.setNegativeButton(cancelText, cancelText == null || cancelText.trim().length() <= 0 ? null : new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (cancelCallback != null) {
                                cancelCallback.accept(null);
                            }
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                    lastDialog = new WeakReference<Dialog>(dialog);
                } catch (Exception ex) {
                    // Unlike the other AlertDialog variants, this one prints the stack trace on
                    // failure.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Title and message are each applied only when non-blank, and a null callback is replaced by
     * an empty listener. Button texts are used as given.
     */
    public static void showTitledDialog(final PageHost host, final String title, final String message, final String confirmText, final String cancelText, final DialogInterface.OnClickListener confirmCallback, final DialogInterface.OnClickListener cancelCallback) {
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Dialog dialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
                    // A blank title is skipped, so the dialog shows no title area. For example, "
                    // " behaves like null.
                    if (title!=null && title.trim().length()>0)
                        builder.setTitle(title);
                    if (message!=null && message.trim().length()>0)
                        builder.setMessage(message);
                    // The empty listener still lets the press dismiss the dialog, because
                    // AlertDialog dismisses after the listener returns.
                    builder.setPositiveButton(confirmText, confirmCallback == null ? new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    } : confirmCallback);
                    builder.setNegativeButton(cancelText, cancelCallback == null ? new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    } : cancelCallback);
                    dialog = builder.create();
                    dialog.show();
                    lastDialog = new WeakReference<Dialog>(dialog);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Called with the field and both buttons once before the input dialog shows, then after every
     * text change, so an implementation can enable, disable or restyle the buttons to match the
     * current text. Exceptions it throws are swallowed.
     */
    public interface InputValidator {
        void onInputChanged(EditText editText, View confirmButton, View cancelButton);
    }

    /**
     * 显示输入框
     */
    public static void showInputDialog(final PageHost host, final String title, final String initValue, final String confirmText, final String cancelText, final Consumer<String> confirmCallback, final Consumer<Void> cancelCallback, final InputValidator inputValidator) {
        // Uses its own layout with plain views as buttons, which do not dismiss on their own; each
        // click handler calls dismiss() itself.
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final View view = LayoutInflater.from(host.getContext()).inflate(R.layout.dialog_input, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
                    builder.setView(view);
                    final Dialog dialog = builder.create();
                    // Touches outside do not close the dialog, but the back key can still cancel
                    // it, and that path does not call cancelCallback.
                    dialog.setCanceledOnTouchOutside(false);

                    final EditText editText = (EditText) view.findViewById(R.id.editText);
                    // initValue serves as both hint and starting text, and the cursor goes to the
                    // end. For example, "abc" puts the selection at 3, so typing appends.
                    editText.setHint(initValue);
                    editText.setText(initValue);
                    editText.setSelection(editText.length());

                    final TextView titleText = (TextView) view.findViewById(R.id.title);
                    titleText.setText(title);
                    // A null or blank title hides the title view entirely.
                    titleText.setVisibility(title == null || title.trim().length() <= 0 ? View.GONE : View.VISIBLE);


                    final TextView confirmButton = ((TextView) view.findViewById(R.id.confirmButton));
                    confirmButton.setText(confirmText);
                    // A blank confirmText hides the confirm button, so the dialog can then only
                    // end through cancel or the back key.
                    confirmButton.setVisibility(confirmText == null || confirmText.trim().length() <= 0 ? View.GONE : View.VISIBLE);
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the callback runs, and the text is
                            // trimmed. For example, "  bob " is delivered as "bob".
                            dialog.dismiss();
                            if (confirmCallback != null) {
                                confirmCallback.accept(editText.getText().toString().trim());
                            }
                        }
                    });
                    final TextView cancelButton = ((TextView) view.findViewById(R.id.cancelButton));
                    cancelButton.setText(cancelText);
                    cancelButton.setVisibility(cancelText == null || cancelText.trim().length() <= 0 ? View.GONE : View.VISIBLE);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (cancelCallback != null) {
                                cancelCallback.accept(null);
                            }
                        }
                    });

                    // Only onTextChanged does work; it reruns the validator on every edit.
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try {
                                if (inputValidator != null)
                                    inputValidator.onInputChanged(editText, confirmButton, cancelButton);
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    // The first validation runs before show() so the buttons already match
                    // initValue when the dialog appears.
                    try {
                        if (inputValidator != null)
                            inputValidator.onInputChanged(editText, confirmButton, cancelButton);
                    } catch (Exception ex) {
                    }

                    dialog.show();
                    lastDialog = new WeakReference<Dialog>(dialog);

                    // The keyboard is requested 200 ms after show() rather than at once, after the
                    // dialog window has had time to appear.
                    MainThread.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard(host.getActivity(), editText);
                        }
                    }, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示菜单对话框dialog
     */
    public static void showContextMenu(final PageHost host, final String title, final List<String> ary, final int selectedIndex, final Consumer<Integer> callback) {
        // A null or empty list returns at once, showing nothing and never calling the callback.
        // This method does not post to the UI thread, so it must be called on it.
        if (ary == null || ary.size() == 0)
            return;

        try {
            // Full-screen translucent dialog, so the menu layout covers the whole screen.
            final Dialog dialog = new Dialog(
                    host.getContext(),
                    R.style.Theme_AppCompat_Light_Translucent_NoActionBar_FullScreen);
            final View view = host.getActivity().getLayoutInflater().inflate(R.layout.context_menu_dark,
                    null);
            dialog.setContentView(view);
            // The header is set in its own try, so a missing header view does not stop the menu
            // from showing.
            try {
                final TextView headerText = (TextView) view.findViewById(R.id.headerTextView);
                headerText.setText(title);
            } catch (Exception e) {
            }
            final RecyclerView menuList = (RecyclerView) view.findViewById(R.id.recyclerView);
            menuList.setBoundsEnable(false);

            ViewHolderAdapter<ItemViewHolder> adapter = new ViewHolderAdapter<ItemViewHolder>() {
                @Override
                public int getCount() {
                    return ary.size();
                }

                @Override
                public Object getItem(int position) {
                    // Returns the position itself, not the string at that position.
                    return position;
                }

                @Override
                public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new ItemViewHolder(parent);
                }

                @Override
                public void onBindViewHolder(ItemViewHolder viewHolder, final int position) {
                    final String item = ary.get(position);
                    viewHolder.title.setText(item);
                    // Only the row equal to selectedIndex is marked. An index outside the list,
                    // such as -1, marks no row.
                    viewHolder.selectIndicator.setSelected(position==selectedIndex);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try {
                                // Dismissal is guarded, so the callback still gets the zero-based
                                // position even if dismiss throws. For example, tapping the third
                                // row passes 2.
                                dialog.dismiss();
                            } catch (Exception e) {

                            }
                            if (callback != null)
                                callback.accept(position);
                        }
                    });
                }
            };
            menuList.setAdapter(adapter);
            // Taps on the root view that the list does not handle call hide(), not dismiss(), and
            // report no selection to the callback.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.hide();
                }
            });
            dialog.show();
            lastDialog = new WeakReference<Dialog>(dialog);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static class ItemViewHolder extends ViewHolder {
        @BindView(R.id.itemTitle)
        TextView title;
        @BindView(R.id.itemSelectIndicator)
        View selectIndicator;

        public ItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.context_menu_dark_item);
        }

    }

}
