/*
 * Shows a dialog where the user rates one request with two rating bars and sends the result to the
 * API. newInstance stores the request id in the arguments and onCreate reads it back. onCreateView
 * inflates the layout and binds the bars and the send button. Pressing send posts the rating if a
 * network is available and an access token is stored, then dismisses at once.
 */
package cz.telravia.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.telravia.app.R;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.apihelper.IApiCallMethods;
import cz.telravia.app.models.modelsFromApi.SendRequestRating;
import cz.telravia.app.utility.Preferences;
import cz.telravia.app.utility.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RatingDialogFragment extends DialogFragment {

  private LinearLayout mLayout;
  private int requestId;

  @BindView(R.id.rating_interpreting_quality) RatingBar mInterpretingQualityRating;
  @BindView(R.id.rating_connection_quality) RatingBar mConnectionQualityRating;


  /**
   * The id goes into the arguments bundle so it is still there when the system recreates the
   * fragment. onCreate reads the arguments without a null check, so create instances only through
   * this method.
   */
  public static RatingDialogFragment newInstance(int id) {
    Bundle args = new Bundle();
    args.putInt("request_id", id);
    RatingDialogFragment fragment = new RatingDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentStyle);

    Bundle args = getArguments();
    // If the key is absent, getInt returns 0.
    this.requestId = args.getInt("request_id");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      mLayout = (LinearLayout) inflater.inflate(R.layout.dialog_rating, container, false);
      // Binding must happen after inflation so the bars exist for postRating, and the returned
      // Unbinder is not kept.
      ButterKnife.bind(this, mLayout);

      return mLayout;

  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setTitle(R.string.rating_subtitle);
    // allow the title to wrap onto several lines
    TextView titleTextView = dialog.findViewById(android.R.id.title);
    titleTextView.setSingleLine(false);
    return dialog;
  }

  @OnClick(R.id.button_send)
  void send() {
    // send the rating asynchronously (RxAndroid)
    postRating();
    // close dialog box
    dismiss();
  }

  public void postRating() {

    if (Utility.isNetworkAvailable(getContext())) {
      // The return value is unused, and the call is repeated before each static read of the token.
      Preferences.getPrefInstance(getContext());
      if (!Preferences.getStringValue("access_token").isEmpty()) {
        SendRequestRating rating = new SendRequestRating();
        // A bar left at zero sets nothing, so that field keeps its SendRequestRating default. A
        // non-zero rating is truncated, so 3.5 stars is sent as 3.
        if (mInterpretingQualityRating.getRating() > 0) {
          rating.setInterpretingQuality((int) mInterpretingQualityRating.getRating());
        }
        if (mConnectionQualityRating.getRating() > 0) {
          rating.setConnectionQuality((int) mConnectionQualityRating.getRating());
        }
        IApiCallMethods apiManager = ApiManager.getRxAdapterApiManager();
        Preferences.getPrefInstance(getContext());
        // The token is sent with the prefix "Token ". The request is only fired; the dialog does
        // not wait for the result, and a failure is just logged.
        apiManager.postRequestRating(
            requestId,
            "Token " + Preferences.getStringValue("access_token"),
            rating
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(response -> { }, Throwable::printStackTrace);
      }
    }
  }
}
