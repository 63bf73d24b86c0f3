package cz.telravia.app.apihelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit clients for the backend. FILES_URL_DEV is the base address for downloading
 * files.
 */
public class ApiManager {
    // -Dtelravia.api=http://host:port/ points both at another backend (e.g. the stand-in in stubs/server)
    private static final String BASE_URL_DEV = System.getProperty("telravia.api", "https://backend.example/") + "api/";
    public static final String FILES_URL_DEV = System.getProperty("telravia.api", "https://backend.example/") + "download/file/";

    private static ApiManager instance;
    private static DateFormat sDateFormat;
    private static final GsonUTCDateAdapter sDateAdapter = new GsonUTCDateAdapter();

    /**
     * Created on first use. synchronized makes sure concurrent first calls cannot create two
     * instances.
     */
    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /**
     * We are using a ISO 8601 format for communicating date and time over the API:
     * E.g.: 2017-12-31T23:59:59 (year-month-day time)
     * The input to API always needs to be in UTC with no offset.
     */
    public static DateFormat getDateFormat() {
        // One formatter is built on first use and shared after that. Locale.US keeps the digits
        // ASCII whatever the device locale is.
        if (sDateFormat != null) return sDateFormat;
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sDateFormat;
    }

    /**
     * Converts java.util.Date to and from the getDateFormat string. One instance, sDateAdapter,
     * serves every client, so its synchronized methods stop two threads using the shared formatter
     * at once.
     */
    private static class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        @Override
        public synchronized JsonElement serialize(Date date, Type type,
                                                  JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(getDateFormat().format(date));
        }

        @Override
        public synchronized Date deserialize(JsonElement jsonElement, Type type,
                                             JsonDeserializationContext jsonDeserializationContext) {
            try {
                return getDateFormat().parse(jsonElement.getAsString());
            } catch (ParseException e) {
                // A malformed date string surfaces as JsonParseException, which fails conversion
                // of the whole response.
                throw new JsonParseException(e);
            }
        }
    }

    /**
     * Uses default Gson, so Date fields do not go through the UTC adapter. Every call builds a new
     * OkHttpClient and Retrofit.
     */
    public static IApiCallMethods getApiManager() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // only request lines and status codes, so tokens and passwords stay out of the log
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.addInterceptor(interceptor);

        // baseUrl must end in "/". Relative paths such as "auth-token/" resolve under /api/, while
        // paths starting with "/" replace the whole path of the base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL_DEV)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client.build())
                .build();

        return retrofit.create(IApiCallMethods.class);
    }

    /**
     * Registers the UTC date adapter and RxJava2CallAdapterFactory. Without that factory, Retrofit
     * cannot serve methods that return Observable. Every call builds a new client.
     */
    public static IApiCallMethods getRxAdapterApiManager() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // only request lines and status codes, so tokens and passwords stay out of the log
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.addInterceptor(interceptor);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, sDateAdapter)
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL_DEV)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client.build())
                .build();

        return retrofit.create(IApiCallMethods.class);
    }

}
