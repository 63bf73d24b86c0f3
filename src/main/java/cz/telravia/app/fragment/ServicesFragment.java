package cz.telravia.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;

import cz.telravia.app.R;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.adapter.ServicesGridAdapter;
import cz.telravia.app.models.model.Place;
import cz.telravia.app.models.model.Places;
import cz.telravia.app.models.model.ServicesGridModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a two-column grid of service cards. Tapping a card opens ListOfServicesFragment (hospitals:
 * ServiceDetailFragment's list) with the places of one type, taken from MainActivity.mapTypes.
 */
public class ServicesFragment extends BaseFragment {

  private Activity activity;
  private View rootView;
  private ServicesGridAdapter mServicesGridAdapter;
  private Unbinder mUnbinder;

  /**
   * Grid Recyclerview
   */
  @BindView(R.id.grid_recycler_options) RecyclerView mRecyclerView;

  View.OnClickListener onCardClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Places places;
      // The cast unboxes the tag, so each card must carry an Integer tag. Positions follow the
      // order set in setModelValues: 0 is banks, 1 is authorities and 2 is hospitals.
      int position = (int) v.getTag();
      switch (position) {
        case 0:
          places =
              new Places(); //you have to create new instance of places model and then put list into that model and then put this model in bundle
          // The list is passed by reference inside a new Places wrapper. If no place has the type
          // "bank", get returns null.
          places.setPlaces(((MainActivity) activity).mapTypes.get("bank"));
          Bundle bundle = new Bundle();
          bundle.putParcelable("places", places);
          bundle.putString("title", getString(R.string.banks));
          ((MainActivity) activity).replaceFragment(ListOfServicesFragment.class.getName(),
              TichaMainFragment.class.getName(), true, bundle, R.id.content_main);
          break;
        case 1:
          places =
              new Places(); //you have to create new instance of places model and then put list into that model and then put this model in bundle
          places.setPlaces(((MainActivity) activity).mapTypes.get("authority"));
          bundle = new Bundle();
          bundle.putParcelable("places", places);
          bundle.putString("title", getString(R.string.authorities));
          ((MainActivity) activity).replaceFragment(ListOfServicesFragment.class.getName(),
              TichaMainFragment.class.getName(), true, bundle, R.id.content_main);
          break;
        case 2:
          places = new Places();
          places.setPlaces(((MainActivity) activity).mapTypes.get("hospital"));
          ((MainActivity) activity).replaceFragment(
              ServiceDetailFragment.newInstance(places, null, null, getString(R.string.hospital)),
              ServiceDetailFragment.class.getName(), TichaMainFragment.class.getName(), true,
              R.id.content_main);
          break;
      }
    }
  };

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The view is inflated once and reused when the view is recreated. ButterKnife rebinds on
    // every call, so mRecyclerView always points into the kept view.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_services, container, false);
    }
    mUnbinder = ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The grouped place data lives on MainActivity, so the asset is parsed only while that map is
    // still null.
    if (((MainActivity) activity).mapTypes == null) readJsonDataAsync();

    mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

    setModelValues();
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override public void onDetach() {
    activity = null;
    super.onDetach();
  }

  /**
   * Banks, authorities and hospitals go into the grid, in that order. The position switch in
   * onCardClickListener depends on this order.
   */
  private void setModelValues() {
    ServicesGridModel hospital = new ServicesGridModel();
    ServicesGridModel bank = new ServicesGridModel();
    ServicesGridModel sluzby = new ServicesGridModel();
    ServicesGridModel urady = new ServicesGridModel();
    List<ServicesGridModel> arrayList = new ArrayList<>();
    hospital.setName(getString(R.string.hospital));
    hospital.setImageResId(R.mipmap.hospital);
    bank.setName(getString(R.string.banks));
    bank.setImageResId(R.mipmap.banky);

    sluzby.setName(getString(R.string.service));
    sluzby.setImageResId(R.mipmap.sluzby);
    urady.setName(getString(R.string.authorities));
    urady.setImageResId(R.mipmap.urady);

    arrayList.add(bank);
    arrayList.add(urady);
    arrayList.add(hospital);

    setGridAdapter(arrayList);
  }

  /**
   * set adapter to recycler view grid
   *
   * @param array List containing grid items
   */
  private void setGridAdapter(List<ServicesGridModel> array) {
    mServicesGridAdapter = new ServicesGridAdapter(activity, array, onCardClickListener);
    mRecyclerView.setAdapter(mServicesGridAdapter);
  }

  /**
   * Parses and groups the asset on a new thread. The emitted value is not used, and a failure
   * (a missing asset, or the fragment detached meanwhile) is only printed.
   */
  private void readJsonDataAsync() {
    Observable.create(new ObservableOnSubscribe<Boolean>() {

      @Override public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
        try {
          e.onNext(loadJson());
          e.onComplete();
        } catch (Exception ex) {
          e.onError(ex);
        }
      }
    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
      @Override public void accept(Boolean aBoolean) throws Exception {

      }
    }, new Consumer<Throwable>() {
      @Override public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
      }
    });
  }

  /**
   * Builds a new map from type to places and replaces any earlier map on MainActivity. Places keep
   * their asset order inside each list. For example, types bank, authority, bank give {"bank":
   * [p0, p2], "authority": [p1]}.
   */
  private boolean loadJson() {
    ((MainActivity) activity).mapTypes = new HashMap<>();

    if (((MainActivity) activity).mapTypes != null
        && ((MainActivity) activity).mapTypes.size() != 0) {
      ((MainActivity) activity).mapTypes.clear();
    }
    Gson gson = new Gson();
    String response = loadJSONFromAsset();
    Places placesObject = gson.fromJson(response, Places.class);
    List<Place> listPlace = placesObject.getPlaces();
    for (int i = 0; i < placesObject.getPlaces().size(); i++) {
      // Places without a type are grouped under "".
      String type = placesObject.getPlaces().get(i).getType() != null ? placesObject.getPlaces().get(i).getType() : "";
      if (((MainActivity) activity).mapTypes.containsKey(type)
          == false) {
        List<Place> list = new ArrayList<>();
        list.add(placesObject.getPlaces().get(i));
        ((MainActivity) activity).mapTypes.put(type, list);
      } else if (((MainActivity) activity).mapTypes.containsKey(
          type) == true) {
        ((MainActivity) activity).mapTypes.get(type).add(placesObject.getPlaces().get(i));
      }
    }

    return true;
  }

  private class GeocoderHandler extends Handler {
    @Override public void handleMessage(Message message) {
      String locationAddress;
      switch (message.what) {
        case 1:
          Bundle bundle = message.getData();
          locationAddress = bundle.getString("address");
          break;
        default:
          locationAddress = null;
      }
    }
  }

  /**
   * Reads the whole asset as UTF-8 text. Returns null if opening or reading fails.
   */
  private String loadJSONFromAsset() {
    String json = null;
    try {
      InputStream is = activity.getAssets().open("dummydata.json");
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      json = new String(buffer, "UTF-8");
    } catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }
    return json;
  }

  /**
   * Bindings are released only when the fragment is destroyed, because the kept rootView stays
   * bound between view recreations.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (mUnbinder != null) {
      mUnbinder.unbind();
    }
  }
}
