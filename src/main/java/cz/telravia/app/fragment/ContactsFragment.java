/*
 * Lists the device's phone contacts by name and number under sticky headers, and opens a new
 * request for the contact tapped. The list lives on MainActivity as mContactNamesList, so once it
 * is read, later instances reuse it without querying again. When the list is null,
 * readContactsInit asks for READ_CONTACTS if needed, and getContacts then starts a CursorLoader
 * over all contact data rows. onLoadFinished copies the phone rows into the list on a background
 * thread, then destroys the loader and calls setAdapter. The root view is cached in view, so a
 * repeated onCreateView returns it unchanged.
 */
package cz.telravia.app.fragment;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import cz.telravia.app.R;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.adapter.ContactsAdapter;
import cz.telravia.app.models.model.ContactName;
import cz.telravia.app.utility.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContactsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Built together with the adapter the first time setAdapter runs, then reused to draw and
     * invalidate headers.
     */
    protected StickyRecyclerHeadersDecoration headersDecor;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.toolbar_main) protected Toolbar mToolbar;
    @BindView(R.id.progress) ProgressBar mProgressBar;
    @BindView(R.id.no_contacts_text) protected TextView mNoContactsText;
    protected ContactsAdapter mContactsAdapter;

    protected List<ContactName> mContactNamesListBackup;

    /**
     * Cached root; while non-null, onCreateView returns it and skips binding and loading.
     */
    protected View view;
    protected Unbinder mUnbinder;

    /**
     * Column names read in saveContacts; Data rows expose the contact name and phone columns under
     * these names.
     */
    protected String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
    protected String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
    protected String NORMALIZED_NUMBER = ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER;
    protected String MIMETYPE = ContactsContract.Data.MIMETYPE;


    /**
     * Case-insensitive sort by display name, on which saveContacts relies to keep the first name
     * for each number.
     */
    private static final String SORT_ORDER = "upper(display_name) ASC";

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final static int PERMISSION_REQUEST_CONTACT = 11;

    public ContactsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_page_contacts, container, false);
            mUnbinder = ButterKnife.bind(this, view);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setHasFixedSize(true);

            // A non-null list, even an empty one, is shown straight away; only a null list
            // triggers a read.
            if (((MainActivity) getActivity()).mContactNamesList == null) {
                readContactsInit(false);

            } else {
                setAdapter();
            }

        }
        return view;
    }

    /**
     * disallowInteraction only suppresses the load when permission is already granted or below API
     * 23. The permission is requested either way, and a grant then loads contacts through
     * onRequestPermissionsResult.
     */
    public void readContactsInit(boolean disallowInteraction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                // When a rationale is due, the dialog explains first and the request follows on
                // dismiss, whether through OK or by cancelling.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        android.Manifest.permission.READ_CONTACTS)) {
                    //show rationale
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.contacts_permission_needed);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage(R.string.please_confirm_contacts_access);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS},
                                    PERMISSION_REQUEST_CONTACT);
                        }
                    });
                    builder.show();
                } else {
                    // The fragment's own requestPermissions routes the result to
                    // onRequestPermissionsResult below.
                    requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
                }
            } else {
                if (!disallowInteraction) {
                    getContacts();
                }
            }
        } else {
            if (!disallowInteraction) {
                getContacts();
            }
        }
    }

    public void getContacts() {
        mProgressBar.setVisibility(View.VISIBLE);
        // Loader id 1 lives on the activity's loader manager. onComplete destroys it, so a later
        // call builds a fresh loader instead of handing back the old cursor.
        getActivity().getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mUnbinder stays null if onCreateView never inflated the layout.
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri contentUri = ContactsContract.Data.CONTENT_URI;

        // Null projection and selection fetch every column of every Data row, not just phones;
        // saveContacts keeps only the phone rows.
        return new CursorLoader(
                getContext(),
                contentUri,
                null,
                null,
                null,
                SORT_ORDER
        );
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        // moveToFirst positions the cursor for the loop in saveContacts; on an empty cursor
        // isAfterLast is then true, and the list stays empty.
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();

            // saveContacts runs on a new thread and writes MainActivity's list from there, while
            // the observer callbacks run on the main thread.
            Observable.create(
                    new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                            try {
                                boolean saved = saveContacts(cursor);
                                e.onComplete();
                                e.onNext(saved);
                            } catch (Exception ex) {
                                e.onError(ex);
                            }
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            Log.d("onSubscribe", "");
                        }

                        // The saved flag is not used; the UI update happens in onComplete.
                        @Override
                        public void onNext(Boolean saved) {
                            Log.d("onNext", "");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d("onError", "");
                            // On failure the spinner stops and loader 1 stays registered, since
                            // only onComplete destroys it.
                            mProgressBar.setVisibility(View.GONE);
                            Utility.showSnackBarAlert(0, getActivity(), getView(), e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            getActivity().getSupportLoaderManager().destroyLoader(1);
                            setAdapter();
                        }
                    });

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * Rebuilds MainActivity's list from the cursor and then closes it. For example, rows "anna"
     * +420111 and "Bob" +420111 with the same normalized number sort as ANNA before BOB, so only
     * anna is added, and an email row is skipped by the MIME test.
     */
    private boolean saveContacts(Cursor cursor) {

        ((MainActivity) getActivity()).mContactNamesList = new ArrayList<>();
        // Rows arrive sorted by name, so the first name seen for a normalized number keeps it.
        // Later rows with the same number are skipped. Rows with a null normalized number are all
        // kept.
        HashSet<String> normalizedNumbersAlreadyFound = new HashSet<>();

        // Each branch advances exactly one row, so every row is visited once and the loop ends
        // after the last one.
        while (!cursor.isAfterLast()) {
            if ((ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).equals(cursor.getString(cursor.getColumnIndex(MIMETYPE))))   //grab phone numbers only
            {
                if (cursor.getString(cursor.getColumnIndex(NORMALIZED_NUMBER)) == null
                        || !normalizedNumbersAlreadyFound.contains(cursor.getString(cursor.getColumnIndex(NORMALIZED_NUMBER)))) {
                    ContactName contactName = new ContactName();
                    contactName.setName(cursor.getString(cursor.getColumnIndex(DISPLAY_NAME)));
                    contactName.setNumber(cursor.getString(cursor.getColumnIndex(NUMBER)));
                    ((MainActivity) getActivity()).mContactNamesList.add(contactName);
                    // A null normalized number is added to the set as well, but the null test
                    // above keeps it from blocking later rows.
                    normalizedNumbersAlreadyFound.add(cursor.getString(cursor.getColumnIndex(NORMALIZED_NUMBER)));
                    cursor.moveToNext();
                } else {
                    cursor.moveToNext();
                }
            } else {
                cursor.moveToNext();
            }
        }
        cursor.close();

        return true;
    }

    /**
     * Shows the list, or the empty message when it has no entries. The adapter is made once per
     * fragment. If the RecyclerView has lost it, it is attached again; otherwise
     * notifyDataSetChanged refreshes the rows.
     */
    protected void setAdapter() {
        if (((MainActivity) getActivity()).mContactNamesList.size() > 0) {
            if (mContactsAdapter == null) {
                mContactsAdapter = new ContactsAdapter(getActivity(), ((MainActivity) getActivity()).mContactNamesList, mContactClickListener);
                mRecyclerView.setAdapter(mContactsAdapter);
                headersDecor = new StickyRecyclerHeadersDecoration(mContactsAdapter);
            } else {
                if (mRecyclerView.getAdapter() == null) {
                    mRecyclerView.setAdapter(mContactsAdapter);
                } else {
                    mContactsAdapter.notifyDataSetChanged();
                }
            }
            mRecyclerView.addItemDecoration(headersDecor);
            // invalidateHeaders is posted so it runs after the main thread's current work.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    headersDecor.invalidateHeaders();
                }
            });

        } else {
            mNoContactsText.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }

        // Hides the spinner in both branches.
        mProgressBar.setVisibility(View.GONE);

    }

    /**
     * Expects each clicked view to carry its position in MainActivity's list as an Integer tag,
     * and opens NewRequestFragment for that contact in content_main.
     */
    View.OnClickListener mContactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            ContactName contact = ((MainActivity) getActivity()).mContactNamesList.get(position);
            ((MainActivity) getActivity()).replaceFragment(NewRequestFragment.newInstance(contact), NewRequestFragment.class.getName(), null, true, R.id.content_main);

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults, which means the request was interrupted, is ignored.
        if (requestCode == PERMISSION_REQUEST_CONTACT && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContacts();
            } else {
                Utility.showSnackBarAlert(R.string.contacts_permissions_denied, getActivity(), getView(), null);
            }
        }
    }


}
