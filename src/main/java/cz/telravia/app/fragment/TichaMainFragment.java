/*
 * Builds the main screen: on the first view creation it makes the toolbar the action bar, ties it
 * to MainActivity's drawer and fills a ViewPager, linked to the tab strip, with pages from
 * getFragmentsForPager. The view, pager and adapter are kept in fields, so later onCreateView
 * calls return the same view without rebuilding. Page changes go through onPageSelected to
 * tabSelectedMenu, which records the page and toggles search and MainActivity's new-request
 * button. The emergency action posts a request with the stored token and opens a waiting screen
 * for the returned id.
 */
package cz.telravia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;

import cz.telravia.app.R;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.adapter.ServicesScreenPagerAdapter;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.fragment.searchfragments.ContactsSearchFragment;
import cz.telravia.app.fragment.searchfragments.SearchAllListDataFragment;
import cz.telravia.app.models.modelsFromApi.RequestCreateModel;
import cz.telravia.app.models.modelsFromApi.RequestCreateResponseModel;
import cz.telravia.app.models.modelsFromApi.RequestDataModel;
import cz.telravia.app.utility.Constants;
import cz.telravia.app.utility.Preferences;
import cz.telravia.app.utility.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen with a toolbar and drawer toggle, four tabs and an emergency request action. It
 * registers itself with MainActivity so the activity can update the title and switch to the
 * requests tab.
 */
public class TichaMainFragment extends BaseFragment
    implements ViewPager.OnPageChangeListener, MainActivity.UpdateFragmentTitle,
    MainActivity.NavigateToRequestsTab {

  /**
   * bind views
   */
  @BindView(R.id.toolbar_main) Toolbar mToolbar;
  @BindView(R.id.sliding_tabs) TabLayout mTabLayout;
  @BindView(R.id.progress_request_emergency) ProgressBar mRequestEmergencyProgress;

  /**
   * variables
   */
  public ServicesScreenPagerAdapter adapter;
  /**
   * Holds the subscription of a pending emergency request so onDestroy can dispose it.
   */
  private Disposable mDispose;
  private Unbinder mUnbinder;
  private MenuItem mSearchMenuItem;
  /**
   * Written by onNext and read by onComplete, which takes the id from whatever value was stored
   * last.
   */
  private RequestCreateResponseModel mRequestFromServer;
  /**
   * Kept across onCreateView calls so inflating, binding, drawer setup and pager setup happen once
   * per fragment instance.
   */
  private View mView;
  /**
   * Last page recorded by tabSelectedMenu: 0, 1 or 2. Selecting page 3 leaves the previous value
   * in place.
   */
  private int viewPagerPageNo;
  private ViewPager viewPager;

  public TichaMainFragment() {
    // Required empty public constructor
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
    // fragment.
    setHasOptionsMenu(true);
  }

  @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      Bundle savedInstanceState) {

    // Later calls on the same instance skip binding too, so mUnbinder always belongs to the first
    // bind.
    if (mView == null) {

      mView = inflater.inflate(R.layout.fragment_main, container, false);

      mUnbinder = ButterKnife.bind(this, mView);

      ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

      // The drawer belongs to MainActivity; the toggle puts the drawer icon on this fragment's
      // toolbar.
      DrawerLayout mDrawerLayout = ((MainActivity) getActivity()).mDrawerLayout;

      ActionBarDrawerToggle mDrawerToggle =
          new ActionBarDrawerToggle(getActivity(), mDrawerLayout, mToolbar, R.string.open_drawer,
              R.string.close_drawer);

      // syncState matches the icon to whether the drawer is currently open or closed.
      mDrawerToggle.syncState();

      // Pages are created only when no adapter exists yet, and the public adapter field keeps them
      // for later use.
      if (adapter == null) {
        adapter =
            new ServicesScreenPagerAdapter(getChildFragmentManager(), getFragmentsForPager(),
                getContext());
      }

      viewPager = mView.findViewById(R.id.pager);
      viewPager.setAdapter(adapter);
      viewPager.addOnPageChangeListener(this);

      // The tabs are built from the adapter's pages and follow the pager, so tab index and page
      // index are the same.
      mTabLayout.setupWithViewPager(viewPager);
    }

    return mView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ((MainActivity) getActivity()).mUpdateFragmentTitle = this;
    ((MainActivity) getActivity()).mNavigateToRequestsTab = this;

    // The requests tab is chosen when MainActivity's flag is set; onPause clears the flag, so a
    // later view creation does not jump again.
    if (((MainActivity) getActivity()).navigateToRequestsTab) {
      selectRequestTab();
    }

    // The title is MainActivity.fullName, applied again each time the view is created.
    updateTitle();
  }

  @Override public void onResume() {
    super.onResume();

    if (viewPagerPageNo == 1) {
      ((MainActivity) getActivity()).mFBNewRequest.show();
    }

    // isContact asks for page 1 on resume; it is reset right away, so the jump happens once.
    if (((MainActivity) getActivity()).isContact) {
      viewPager.setCurrentItem(1);
      ((MainActivity) getActivity()).isContact = false;
    }
  }

  @Override public void onPageScrolled(int position, float positionOffset,
      int positionOffsetPixels) {
  }

  @Override public void onPageSelected(int position) {

    // Positions follow getFragmentsForPager: 0 home, 1 contacts, 2 calendar. Position 3 falls into
    // default, where tabSelectedMenu matches no branch and changes nothing.
    switch (position) {
      case 0:
        tabSelectedMenu(true, false, false);
        break;
      case 1:
        tabSelectedMenu(false, true, false);
        break;
      case 2:
        tabSelectedMenu(false, false, true);
        break;
      default:
        tabSelectedMenu(false, false, false);
        break;
    }

    Fragment fragment = adapter.getItem(position);

    if (fragment instanceof ContactsFragment) {
      ContactsFragment contactsFragment = (ContactsFragment) fragment;

      contactsFragment.readContactsInit(true); // if data does not retrieve before we will check again here
    }
  }

  @Override public void onPageScrollStateChanged(int state) {
  }

  /**
   * The new-request button is hidden on every tab, and search shows on home and contacts. Before
   * onCreateOptionsMenu has run there is no search item yet; that method then sets it from the
   * current tab.
   */
  private void tabSelectedMenu(boolean homeSel, boolean contactSel, boolean requestSel) {
    if (homeSel) {
      ((MainActivity) getActivity()).mFBNewRequest.hide();
      if (mSearchMenuItem != null) mSearchMenuItem.setVisible(true);
      viewPagerPageNo = 0;
    } else if (contactSel) {
      ((MainActivity) getActivity()).mFBNewRequest.hide();
      if (mSearchMenuItem != null) mSearchMenuItem.setVisible(true);
      viewPagerPageNo = 1;
    } else if (requestSel) {
      ((MainActivity) getActivity()).mFBNewRequest.hide();
      if (mSearchMenuItem != null) mSearchMenuItem.setVisible(false);
      viewPagerPageNo = 2;
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // Disposing stops the pending request's callbacks from reaching this fragment after it is
    // destroyed.
    if (mDispose != null && !mDispose.isDisposed()) mDispose.dispose();
    // Bindings are released only here, not when the view goes away, which fits reusing mView
    // across onCreateView calls.
    if (mUnbinder != null) {
      mUnbinder.unbind();
    }
  }

  /**
   * This order fixes the indexes that the other methods use: 0 home, 1 contacts, 2 calendar, 3
   * request status. selectRequestTab, onResume, onPageSelected and the search action all depend on
   * them.
   */
  public List<Fragment> getFragmentsForPager() {
    List<Fragment> fragments = new ArrayList<>();
    fragments.add(new HomeFragment());
    fragments.add(new ContactsFragment());
    fragments.add(new CalendarFragment());
    fragments.add(new RequestStatusFragment());

    return fragments;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_main_fragment, menu);
    // Search shows on the home and contacts tabs.
    mSearchMenuItem = menu.findItem(R.id.search);
    mSearchMenuItem.setVisible(viewPager.getCurrentItem() < 2);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {

    Fragment searchFragment;

    switch (item.getItemId()) {
      case R.id.emergency:
        // Nothing is sent until the user confirms with yes; choosing no only closes the dialog.
        new AlertDialog.Builder(getContext()).setMessage(R.string.emergency_new)
            .setPositiveButton(R.string.yes, (dialog, which) -> {
              createEmergencyRequest();
            })
            .setNegativeButton(R.string.no, null)
            .show();
        break;

      case R.id.search:
        // On page 1 search opens the contacts search; on any other page it opens the search over
        // all list data.
        if (viewPager.getCurrentItem() == 1) {
          searchFragment = ContactsSearchFragment.newInstance();
        } else {
          searchFragment = SearchAllListDataFragment.newInstance();
        }
        replaceFragment(searchFragment, TichaMainFragment.class.getName(), R.id.content_main);
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override public void updateTitle() { // update main section title
    // The check skips the title when the activity has no support action bar; onCreateView installs
    // the toolbar as one.
    if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
      ((AppCompatActivity) getActivity()).getSupportActionBar()
          .setTitle(((MainActivity) getActivity()).fullName);
    }
  }

  /**
   * Reached through the reference that onViewCreated stores in
   * MainActivity.mNavigateToRequestsTab.
   */
  @Override public void navigateTab() {
    selectRequestTab();
  }

  /**
   * make requests tab visible in view pager
   */
  private void selectRequestTab() {

    // Index 2 is the third tab. getTabAt returns null when there are fewer tabs, and the select is
    // then skipped.
    TabLayout.Tab tab = mTabLayout.getTabAt(2);
    if (tab != null) {
      tab.select();
    }
  }

  @Override public void onPause() {
    // Clearing the flag here means the request to open the requests tab lasts only until the
    // screen is left.
    super.onPause();

    ((MainActivity) getActivity()).navigateToRequestsTab = false;
  }

  /**
   * create emergency request
   */
  private void createEmergencyRequest() {

    RequestDataModel requestDataModel = new RequestDataModel();
    RequestCreateModel requestCreateModel = new RequestCreateModel();

    // The type is always the emergency constant. The kind follows the sign_text preference: true
    // picks INTERPRETING_MODE_FOR_SIGN, false picks TRANSCRIPT_MODE_FOR_OTHER.
    requestCreateModel.setType(Constants.EMERGENCY_TYPE);
    // Its return value is ignored, so it is called for its effect before the static getter below.
    Preferences.getPrefInstance(getActivity());
    requestCreateModel.setKind(Preferences.getBooleanVal("sign_text") ? Constants.INTERPRETING_MODE_FOR_SIGN : Constants.TRANSCRIPT_MODE_FOR_OTHER);
    // The request is sent with a newly created data model on which nothing is set.
    requestCreateModel.setData(requestDataModel);

    sendRequestDetail(requestCreateModel);
  }

  // -------------------------------------------RETROFIT----------------------------------------------

  /**
   * create client request
   */
  private void sendRequestDetail(RequestCreateModel requestCreateModel) {

    // With no network, or with an empty stored token, only a snackbar is shown and nothing is
    // sent.
    if (Utility.isNetworkAvailable(getContext())) {
      Preferences.getPrefInstance(getContext());
      String accessToken = Preferences.getStringValue("access_token");
      if (!accessToken.isEmpty()) {
        // The progress bar stays visible until onError or onComplete hides it.
        mRequestEmergencyProgress.setVisibility(View.VISIBLE);
        // The header is "Token " followed by the stored token. The call runs on a new thread and
        // its results come back on the main thread.
        ApiManager.getRxAdapterApiManager()
            .createRequest("Token " + accessToken, "application/json", requestCreateModel)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<RequestCreateResponseModel>() {
              @Override public void onSubscribe(Disposable d) {
                mDispose = d;
              }

              @Override public void onNext(RequestCreateResponseModel requestCreateResponseModel) {
                mRequestFromServer = requestCreateResponseModel;
              }

              @Override public void onError(Throwable e) {
                mRequestEmergencyProgress.setVisibility(View.GONE);

                e.printStackTrace();
                // An error whose message equals this text, ignoring case, shows the no-slots
                // message; any other error shows its own message.
                if ("HTTP 400 BAD REQUEST".equalsIgnoreCase(e.getMessage())) {
                  Utility.showSnackBarAlert(0, getActivity(), getView(),
                      getString(R.string.no_slots_available_for_plan));
                } else {
                  Utility.showSnackBarAlert(0, getActivity(), getView(), e.getMessage());
                }
              }

              @Override public void onComplete() {
                mRequestEmergencyProgress.setVisibility(View.GONE);
                // The RELOAD action is broadcast before the toast and the screen change.
                getContext().sendBroadcast(new Intent("cz.telravia.app.RELOAD"));
                // After the toast, MainActivity.isRequestModified is set and WaitingFragment opens
                // with the id from the response that onNext stored.
                Toast.makeText(getActivity(), R.string.request_has_been_created, Toast.LENGTH_LONG)
                    .show();
                ((MainActivity) getActivity()).isRequestModified = true;
                replaceFragment(WaitingFragment.newInstance(mRequestFromServer.getId()), null,
                    R.id.content_main);
              }
            });
      } else {
        Utility.showSnackBarAlert(0, getActivity(), getView(), "Please arrange token from somewhere!");
      }
    } else {
      Utility.showSnackBarAlert(R.string.no_network_available, getActivity(), getView(), null);
    }
  }

  //-------------------------------------------RETROFIT----------------------------------------------
}
