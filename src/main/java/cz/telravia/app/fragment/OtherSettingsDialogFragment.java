/*
 * Dialog with a description field and an attachment button, which can be shown read-only. Values
 * come in through newInstance arguments, are read in onCreate and are applied to the views in
 * onViewCreated. Edits are copied into mDescription, which the host reads through getDescription.
 * The host supplies the attachment click listener and may change the file name while the dialog is
 * open. On dismissal a parent fragment that implements OnDismissListener is told about it.
 */
package cz.telravia.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.telravia.app.R;

public class OtherSettingsDialogFragment extends DialogFragment {

    private static final String EXTRA_NOT_EDITABLE = "not_editable";
    private static final String EXTRA_DESCRIPTION = "description";
    private static final String EXTRA_FILE_NAME = "file_name";

    private String mDescription;
    private String mFileName;
    private boolean mIsNotEditable;

    private LinearLayout mLayout;
    /**
     * Applied only in onViewCreated, so it must be set before the view is created to reach the
     * button.
     */
    private View.OnClickListener mOnAttachmentClickListener;

    @BindView(R.id.nr_et_description)
    EditText mDescriptionEdit;
    @BindView(R.id.attachment_button)
    Button mAttachmentButton;

    public static OtherSettingsDialogFragment newInstance(boolean isNotEditable, String fileName, String description) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_NOT_EDITABLE, isNotEditable);
        args.putString(EXTRA_FILE_NAME, fileName);
        args.putString(EXTRA_DESCRIPTION, description);
        OtherSettingsDialogFragment fragment = new OtherSettingsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnAttachmentClickListener(View.OnClickListener onAttachmentClickListener) {
        mOnAttachmentClickListener = onAttachmentClickListener;
    }

    /**
     * Safe to call before the view exists: the name is stored and applied in onViewCreated, while
     * the button is updated right away only once it has been bound.
     */
    public void setFileName(String fileName) {
        mFileName = fileName;

        if (mAttachmentButton != null)
            mAttachmentButton.setText(mFileName);
    }

    /**
     * Returns the latest edited text, or the argument value if the field was never edited.
     */
    public String getDescription() {
        return mDescription;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments these keep their defaults: editable, with no file name and no
            // description.
            mIsNotEditable = getArguments().getBoolean(EXTRA_NOT_EDITABLE);
            mFileName = getArguments().getString(EXTRA_FILE_NAME);
            mDescription = getArguments().getString(EXTRA_DESCRIPTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = (LinearLayout) inflater.inflate(R.layout.row_new_request_contact_footer, container, false);
        // The unbinder returned here is not kept, so the bound fields are never cleared by this
        // class.
        ButterKnife.bind(this, mLayout);
        return mLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAttachmentButton.setOnClickListener(mOnAttachmentClickListener);
        // With a null file name the button keeps the text from the layout.
        if (mFileName != null)
            mAttachmentButton.setText(mFileName);
        // Read-only mode only removes focusability; the description text is still filled in below.
        mDescriptionEdit.setFocusable(!mIsNotEditable);
        mDescriptionEdit.setText(mDescription);
        // The watcher is added after setText, so the initial text is not echoed back into
        // mDescription.
        mDescriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is copied right away, so getDescription returns current text even
                // after the dialog is dismissed.
                mDescription = s.toString();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // Set in onStart, when the dialog's window exists: full screen width, with height wrapping
        // the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @OnClick(R.id.bt_close)
    void close() {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // getParentFragment is null for a dialog not hosted by a fragment, and instanceof is then
        // false, so nothing is forwarded; a listening parent can read getDescription in its
        // callback.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) parentFragment).onDismiss(dialog);
        }
    }
}
