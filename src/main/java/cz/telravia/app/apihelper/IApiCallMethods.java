/*
 * Declares the backend's REST calls as a Retrofit service: ApiManager builds an implementation,
 * each call sends its HTTP request when its Observable is subscribed, and the JSON reply becomes
 * the model type through the client's Gson converter. getAuthToken and registerNew carry no
 * Authorization value, so the token obtained from getAuthToken is what callers pass back into the
 * rest. The request_id path value links status, queue, chat, files, rating, operator change and
 * video session calls to one request. request_type_id links titles, slots and the type queue.
 */
package cz.telravia.app.apihelper;

import cz.telravia.app.models.modelsFromApi.ActualStatusModel;
import cz.telravia.app.models.modelsFromApi.ChatAckModel;
import cz.telravia.app.models.modelsFromApi.FileResponse;
import cz.telravia.app.models.modelsFromApi.Profile;
import cz.telravia.app.models.modelsFromApi.ProfileInMainScreen;
import cz.telravia.app.models.modelsFromApi.RequestCreateModel;
import cz.telravia.app.models.modelsFromApi.RequestCreateResponseModel;
import cz.telravia.app.models.modelsFromApi.RequestOperatorChangeModel;
import cz.telravia.app.models.modelsFromApi.RequestQueue;
import cz.telravia.app.models.modelsFromApi.RequestTitle;
import cz.telravia.app.models.modelsFromApi.RequestType;
import cz.telravia.app.models.modelsFromApi.SendRequestRating;
import cz.telravia.app.models.modelsFromApi.SendRequestStatus;
import cz.telravia.app.models.modelsFromApi.ServicePhone;
import cz.telravia.app.models.modelsFromApi.SlotEvents;
import cz.telravia.app.models.modelsFromApi.SlotTimings;
import cz.telravia.app.models.modelsFromApi.Token;
import cz.telravia.app.models.modelsFromApi.UserOrganization;
import cz.telravia.app.models.modelsFromApi.VideoSessionDetailsModel;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every method returns an RxJava2 Observable, so instances need the RxJava2 call adapter, which
 * both of ApiManager's clients register.
 * Callers pass the whole Authorization header value on each call. modifyRequest and
 * changeRequestOperator PATCH the same endpoint with different bodies. A Content-Type header
 * parameter overrides the body's type and must be a valid media type, or Retrofit throws while
 * building the request.
 */
public interface IApiCallMethods
{
    /**
     * Sends phone and password as an application/x-www-form-urlencoded body under the field names
     * username and password. The path has no leading slash, so it is appended to the base URL's
     * path, while the paths starting with /api/ below are resolved from the host root.
     */
    @FormUrlEncoded
    @POST("auth-token/")
    Observable<Token> getAuthToken(@Field("username") String phone, @Field("password") String password);

    // get upcoming requests
    @GET("/api/clients/current/requests/")
    Observable<List<RequestCreateResponseModel>> upcomingRequests(@Header("Authorization") String token);

    // client dashboard
    @GET("/api/clients/current/service-phone/")
    Observable<ServicePhone> servicePhone(@Header("Authorization") String token);

    // client dashboard
    @GET("/api/clients/current/")
    Observable<ProfileInMainScreen> getCurrentProfile(@Header("Authorization") String token);

    // get request history
    @GET("/api/clients/current/requests/history/")
    Observable<List<RequestCreateResponseModel>> historyRequests(@Header("Authorization") String token);

    // delete request from history
    @DELETE("/api/clients/current/requests/history/{request_id}/")
    Observable<Response<Void>> deleteHistoryRequest(@Path("request_id") int request_id, @Header("Authorization") String token);

    // register new
    @POST("clients/")
    Observable<Profile> registerNew(@Body Profile profile);

    // request flow
    @GET("/api/organizations/{group}/")
    Observable<List<UserOrganization>> getUserOrganizations(@Path("group") int group, @Header("Authorization") String token);

    // request flow
    @GET("/api/requests/types/")
    Observable<List<RequestType>> getRequestTypes(@Header("Authorization") String token, @Query("group") int group_id);

    // request flow
    @GET("/api/requests/types/{request_type_id}/titles/")
    Observable<List<RequestTitle>> getRequestTitles(@Path("request_type_id")int request_type_id, @Header("Authorization") String token, @Query("language") String language);

    // request flow
    @GET("/api/requests/types/{request_type_id}/slots/")
    Observable<List<SlotTimings>> getSlotStatuses(@Path("request_type_id") int request_type_id, @Header("Authorization") String token, @Query("kind") int kind, @Query("active_event")int event);

    // create request
    @POST("/api/requests/")
    Observable<RequestCreateResponseModel> createRequest(@Header("Authorization") String token, @Header("Content-Type") String rawType, @Body RequestCreateModel requestCreateModel);

    // modify request
    @PATCH("/api/requests/{request_id}/")
    Observable<RequestCreateResponseModel> modifyRequest(@Path("request_id") int request_id, @Header("Content-Type") String rawType, @Body RequestCreateModel requestCreateModel, @Header("Authorization") String token);

    // get request status
    @GET("/api/requests/{request_id}/")
    Observable<RequestCreateResponseModel> getRequest(@Path("request_id") int request_id, @Header("Authorization") String token);

    // get queue
    @GET("/api/requests/{request_id}/queue/")
    Observable<RequestQueue> getRequestQueue(@Path("request_id") int request_id, @Header("Authorization") String token);

    // get queue
    @GET("/api/requests/types/{request_type_id}/queue")
    Observable<RequestQueue> getRequestTypeQueue(@Header("Authorization") String token, @Path("request_type_id") int request_type_id);

    // get chat room
    @GET("/api/requests/{request_id}/chat/")
    Observable<ChatAckModel> requestChatRoom(@Path("request_id") int request_id, @Header("Authorization") String token, @Header("Content-Type") String rawType);

    // update call status
    @POST("/api/requests/{request_id}/statuses/")
    Observable<ActualStatusModel> postRequestStatus(@Path("request_id") int request_id, @Header("Authorization") String token, @Body SendRequestStatus status);

    // get file list
    @GET("/api/requests/{request_id}/files/")
    Observable<List<FileResponse>> getFiles(@Path("request_id") int request_id, @Header("Authorization") String token);

    // upload file to server
    @Multipart
    @POST("/api/requests/{request_id}/files/")
    Observable<FileResponse> uploadFile(@Path("request_id") int request_id, @Header("Authorization") String token, @Part MultipartBody.Part requestFile);

    // put request rating
    @PUT("/api/requests/{request_id}/rating/")
    Observable<Response<Void>> postRequestRating(@Path("request_id") int request_id, @Header("Authorization") String token, @Body SendRequestRating sendRequestRating);

    // change operator
    @PATCH("/api/requests/{request_id}/")
    Observable<RequestCreateResponseModel> changeRequestOperator(@Path("request_id")int request_id, @Body RequestOperatorChangeModel operatorChange, @Header("Authorization") String token);

    // get slot events
    @GET("/api/events/{day}/")
    Observable<List<SlotEvents>> getEvents(@Path("day") String day, @Header("Authorization") String token);

    /**
     * Takes a string id rather than an int, and Retrofit URL-encodes it into the path. Wrapping
     * the reply in Response<Void> hands the caller the status code with no body to parse, and a
     * non-2xx reply arrives as a Response rather than as an error.
     */
    @DELETE("/api/twilio/{hash}/")
    Observable<Response<Void>> deleteTwilio(@Path("hash")String twilioId, @Header("Authorization") String token);

    /**
     * Like the other request_id calls, this one needs the caller's Authorization value; the reply
     * is parsed into VideoSessionDetailsModel by whichever Gson the building client registered.
     */
    @GET("/api/requests/{request_id}/tokbox/")
    Observable<VideoSessionDetailsModel> getVedioSessionDetails(@Path("request_id") int request_id, @Header("Authorization") String token);
}
