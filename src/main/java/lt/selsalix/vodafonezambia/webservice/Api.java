package lt.selsalix.vodafonezambia.webservice;

import android.content.Context;

import com.google.gson.Gson;

import java.util.List;

import lt.selsalix.vodafonezambia.BuildConfig;
import lt.selsalix.vodafonezambia.models.AllBalance;
import lt.selsalix.vodafonezambia.models.Appointment;
import lt.selsalix.vodafonezambia.models.AuthResponseBody;
import lt.selsalix.vodafonezambia.models.AuthorizationBody;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.CardStatesRequest;
import lt.selsalix.vodafonezambia.models.CoverageListItem;
import lt.selsalix.vodafonezambia.models.CreditCard;
import lt.selsalix.vodafonezambia.models.CreditCardCodeName;
import lt.selsalix.vodafonezambia.models.CreditCardRequest;
import lt.selsalix.vodafonezambia.models.CreditCardType;
import lt.selsalix.vodafonezambia.models.CustomErrorHandler;
import lt.selsalix.vodafonezambia.models.DownloadUsageHistoryRequestBody;
import lt.selsalix.vodafonezambia.models.FAQ;
import lt.selsalix.vodafonezambia.models.GhanaPaymentBody;
import lt.selsalix.vodafonezambia.models.NetworkCoverage;
import lt.selsalix.vodafonezambia.models.PaymentAmount;
import lt.selsalix.vodafonezambia.models.PaymentHistory;
import lt.selsalix.vodafonezambia.models.PostFeedbackBody;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.models.RegisterCardBody;
import lt.selsalix.vodafonezambia.models.Store;
import lt.selsalix.vodafonezambia.models.TokenizeBody;
import lt.selsalix.vodafonezambia.models.TokenizeRequest;
import lt.selsalix.vodafonezambia.models.Transfer;
import lt.selsalix.vodafonezambia.models.Usage;
import lt.selsalix.vodafonezambia.models.VisitReason;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The selfcare API. create() must run before the first call (VodafoneApp does it); the endpoint is
 * the system property selfcare.endpoint when set, else BuildConfig.ENDPOINT. Every request carries
 * the current access token in the Authorization header once one is stored, and the current number
 * in X-Msisdn. Failures go through CustomErrorHandler, which posts an ErrorEvent, and then to the
 * callback's failure.
 */
public class Api {
    public static Services services;

    public static void create(final Context context) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("selfcare.endpoint", BuildConfig.ENDPOINT))
                .setConverter(new GsonConverter(new Gson()))
                .setErrorHandler(new CustomErrorHandler(context))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String token = PrefsUtils.getAccessToken(context);
                        if (token != null) {
                            request.addHeader("Authorization", token);
                        }
                        String msisdn = PrefsUtils.getCurrentMsisdn(context);
                        if (msisdn != null) {
                            request.addHeader("X-Msisdn", msisdn);
                        }
                    }
                })
                .build();

        services = restAdapter.create(Services.class);
    }

    /**
     * Paths (relative to the endpoint). Every answer is a BaseModel envelope
     * {"data": ..., "error": int, "message": String} except downloadUsageHistory (the raw file).
     * "dummy" is the always-empty String argument some calls pass.
     *
     *   GET    /balance                 allBalance            -> AllBalance
     *   POST   /auth/authorize          authorize             body AuthorizationBody -> AuthResponseBody
     *   POST   /auth/code               sendCode              ?msisdn=&dummy= -> (no data)
     *   POST   /auth/remind             remindPassword        ?msisdn=&dummy= -> (no data)
     *   POST   /auth/logout             logout                ?dummy= -> (no data)
     *   GET    /profile                 profile               -> Profile
     *   POST   /paygo/confirm           payGoConfirm          ?dummy= -> (no data)
     *   POST   /paygo/decline           payGoDecline          ?dummy= -> (no data)
     *   GET    /payments/history        paymentHistory        -> PaymentHistory
     *   GET    /payments/amounts        paymentAmounts        -> PaymentAmount
     *   GET    /usage                   usageHistory          ?type=VOICE|DATA|SMS|... -> List<Usage>
     *   POST   /usage/download          downloadUsageHistory  body DownloadUsageHistoryRequestBody -> raw file
     *   GET    /cards                   cards                 -> List<CreditCard>
     *   DELETE /cards/{id}              deleteCard            ?dummy= -> (no data)
     *   GET    /cards/types             cardTypes             -> List<CreditCardType>
     *   GET    /cards/countries         cardCountries         -> List<CreditCardCodeName>
     *   POST   /cards/states            cardStates            body CardStatesRequest -> List<CreditCardCodeName>
     *   POST   /cards/tokenize          tokenize              body TokenizeRequest -> TokenizeBody
     *   POST   /cards                   registerCard          body RegisterCardBody -> (no data)
     *   POST   /topup/code              topUpCode             form code -> Profile
     *   POST   /topup/card              topUpCard             form cardId, amount, pricePlanCode -> Profile
     *   POST   /topup/card/full         topUpCardFull         body CreditCardRequest -> Profile
     *   POST   /topup/mobile            mobilePayment         body GhanaPaymentBody -> Profile
     *   POST   /offers/buy              buyOffer              form offerId, number -> Profile
     *   POST   /offers/subscribe        subscribeOffer        form offerId -> Profile
     *   POST   /transfer                transferCredit        form msisdn, amount, data -> Profile
     *   GET    /transfer/history        transferHistory       -> List<Transfer>
     *   GET    /stores                  stores                -> List<Store>
     *   GET    /faqs                    faqs                  -> List<FAQ>
     *   GET    /appointments/reasons    visitReasons          -> List<VisitReason>
     *   POST   /appointments            bookAppointment       body Appointment -> (no data)
     *   GET    /coverage                getCoverage           -> NetworkCoverage
     *   GET    /coverage/list           getCoverageList       -> List<CoverageListItem>
     *   GET    /feedback                getFeedback           -> PostFeedbackBody
     *   POST   /feedback                postFeedback          body PostFeedbackBody -> PostFeedbackBody
     */
    public interface Services {
        @GET("/balance")
        void allBalance(Callback<BaseModel<AllBalance>> callback);

        @POST("/auth/authorize")
        void authorize(@Body AuthorizationBody body, Callback<BaseModel<AuthResponseBody>> callback);

        @POST("/auth/code")
        void sendCode(@Query("msisdn") String msisdn, @Query("dummy") String dummy, Callback<BaseModel> callback);

        @POST("/auth/remind")
        void remindPassword(@Query("msisdn") String msisdn, @Query("dummy") String dummy, Callback<BaseModel> callback);

        @POST("/auth/logout")
        void logout(@Query("dummy") String dummy, Callback<BaseModel> callback);

        @GET("/profile")
        void profile(Callback<BaseModel<Profile>> callback);

        @POST("/paygo/confirm")
        void payGoConfirm(@Query("dummy") String dummy, Callback<BaseModel> callback);

        @POST("/paygo/decline")
        void payGoDecline(@Query("dummy") String dummy, Callback<BaseModel> callback);

        @GET("/payments/history")
        void paymentHistory(Callback<BaseModel<PaymentHistory>> callback);

        @GET("/payments/amounts")
        void paymentAmounts(Callback<BaseModel<PaymentAmount>> callback);

        @GET("/usage")
        void usageHistory(@Query("type") String type, Callback<BaseModel<List<Usage>>> callback);

        @POST("/usage/download")
        void downloadUsageHistory(@Body DownloadUsageHistoryRequestBody body, Callback<Response> callback);

        @GET("/cards")
        void cards(Callback<BaseModel<List<CreditCard>>> callback);

        @DELETE("/cards/{id}")
        void deleteCard(@Path("id") Long id, @Query("dummy") String dummy, Callback<BaseModel> callback);

        @GET("/cards/types")
        void cardTypes(Callback<BaseModel<List<CreditCardType>>> callback);

        @GET("/cards/countries")
        void cardCountries(Callback<BaseModel<List<CreditCardCodeName>>> callback);

        @POST("/cards/states")
        void cardStates(@Body CardStatesRequest body, Callback<BaseModel<List<CreditCardCodeName>>> callback);

        @POST("/cards/tokenize")
        void tokenize(@Body TokenizeRequest body, Callback<BaseModel<TokenizeBody>> callback);

        @POST("/cards")
        void registerCard(@Body RegisterCardBody body, Callback<BaseModel> callback);

        @FormUrlEncoded
        @POST("/topup/code")
        void topUpCode(@Field("code") String code, Callback<BaseModel<Profile>> callback);

        @FormUrlEncoded
        @POST("/topup/card")
        void topUpCard(@Field("cardId") long cardId, @Field("amount") float amount, @Field("pricePlanCode") String pricePlanCode, Callback<BaseModel<Profile>> callback);

        @POST("/topup/card/full")
        void topUpCardFull(@Body CreditCardRequest body, Callback<BaseModel<Profile>> callback);

        @POST("/topup/mobile")
        void mobilePayment(@Body GhanaPaymentBody body, Callback<BaseModel<Profile>> callback);

        @FormUrlEncoded
        @POST("/offers/buy")
        void buyOffer(@Field("offerId") String offerId, @Field("number") String number, Callback<BaseModel<Profile>> callback);

        @FormUrlEncoded
        @POST("/offers/subscribe")
        void subscribeOffer(@Field("offerId") String offerId, Callback<BaseModel<Profile>> callback);

        @FormUrlEncoded
        @POST("/transfer")
        void transferCredit(@Field("msisdn") String msisdn, @Field("amount") float amount, @Field("data") float data, Callback<BaseModel<Profile>> callback);

        @GET("/transfer/history")
        void transferHistory(Callback<BaseModel<List<Transfer>>> callback);

        @GET("/stores")
        void stores(Callback<BaseModel<List<Store>>> callback);

        @GET("/faqs")
        void faqs(Callback<BaseModel<List<FAQ>>> callback);

        @GET("/appointments/reasons")
        void visitReasons(Callback<BaseModel<List<VisitReason>>> callback);

        @POST("/appointments")
        void bookAppointment(@Body Appointment body, Callback<BaseModel> callback);

        @GET("/coverage")
        void getCoverage(Callback<BaseModel<NetworkCoverage>> callback);

        @GET("/coverage/list")
        void getCoverageList(Callback<BaseModel<List<CoverageListItem>>> callback);

        @GET("/feedback")
        void getFeedback(Callback<BaseModel<PostFeedbackBody>> callback);

        @POST("/feedback")
        void postFeedback(@Body PostFeedbackBody body, Callback<BaseModel<PostFeedbackBody>> callback);
    }
}
