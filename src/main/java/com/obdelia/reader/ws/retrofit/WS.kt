/*
 * Declares the server's endpoints for Retrofit, which turns each annotated method into an HTTP
 * request. The @Field parameters are form-encoded into the POST body under the quoted names, and
 * Gson maps the JSON reply onto the response class. The suspend methods return Response, so the
 * caller sees the HTTP status and must check it; only searchHashtags returns a Call that the
 * caller has to run. create builds the implementation that all these methods run on.
 */
package com.obdelia.reader.ws.retrofit

import android.content.Context
import android.os.Build
import com.obdelia.reader.ws.Url
import com.obdelia.reader.ws.WebService
import com.obdelia.reader.ws.retrofit.response.*
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The app's web service on Url.URL: every call is a form POST answered with JSON.
 */
interface WS {

    /**
     * Login answers with the same account response as the settings-and-profile request.
     */
    @FormUrlEncoded
    @POST(Url.LOGIN_USER)
    suspend fun loginUser(@Field("username") username: String, @Field("password") password: String): Response<UserAccountResponse>

    @FormUrlEncoded
    @POST(Url.CREATE_USER)
    suspend fun createUser(@Field("username") username: String, @Field("password") password: String,
                           @Field("user_email") email: String): Response<GeneralPlusInfoResponse>

    /**
     * This and the other user_key calls identify the user by id and key instead of the password.
     */
    @FormUrlEncoded
    @POST(Url.GET_USER_ACCOUNT_SETTINGS_AND_PROFILE)
    suspend fun getUserAccountSettingsAndProfile(@Field("user_id") userId: Long, @Field("user_key") userKey: String): Response<UserAccountResponse>

    /**
     * Email and password changes, like account deletion, send the current password instead of
     * user_key.
     */
    @FormUrlEncoded
    @POST(Url.UPDATE_USER_EMAIL)
    suspend fun updateUserEmail(@Field("user_id") userId: Long, @Field("user_email") userEmail: String,
                                @Field("password") password: String): Response<GeneralResponse>

    @FormUrlEncoded
    @POST(Url.UPDATE_USER_PASSWORD)
    suspend fun updateUserPassword(@Field("user_id") userId: Long, @Field("new_password") newPassword: String,
                                   @Field("password") password: String): Response<GeneralResponse>

    /**
     * The birthdate read comes back as a general-plus-info response, not the account response.
     */
    @FormUrlEncoded
    @POST(Url.GET_USER_BIRTHDATE)
    suspend fun getUserBirthdate(@Field("user_id") userId: Long, @Field("user_key") userKey: String): Response<GeneralPlusInfoResponse>

    @FormUrlEncoded
    @POST(Url.UPDATE_USER_BIRTHDATE)
    suspend fun updateUserBirthdate(@Field("user_id") userId: Long, @Field("user_key") userKey: String,
                                    @Field("user_birthday") userBirthday: String): Response<GeneralResponse>

    @FormUrlEncoded
    @POST(Url.UPDATE_USER_READING_GOAL)
    suspend fun updateUserReadingGoal(@Field("user_id") userId: Long, @Field("user_key") userKey: String,
                                      @Field("reading_goal_year") readingGoalYear: Int, @Field("reading_goal") readingGoal: Int): Response<GeneralResponse>

    /**
     * Searches and author lookups send user_id but no user_key.
     */
    @FormUrlEncoded
    @POST(Url.SEARCH_USER_SHELVES_BOOKS)
    suspend fun searchUserShelvesBooks(@Field("user_id") userId: Long, @Field("search") search: String,
                                       @Field("limit") limit: Int): Response<GetOBCShelfBooksResponse>

    /**
     * The favourite book goes as both its id and its text; setUserFavoriteAuthor does the same for
     * authors.
     */
    @FormUrlEncoded
    @POST(Url.SET_USER_FAVORITE_BOOK)
    suspend fun setUserFavoriteBook(@Field("user_id") userId: Long, @Field("user_key") userKey: String,
                                    @Field("favorite_book_id") favoriteBookId: Long, @Field("favorite_book") favoriteBook: String): Response<GeneralResponse>

    @FormUrlEncoded
    @POST(Url.SEARCH_AUTHORS)
    suspend fun searchAuthors(@Field("user_id") userId: Long, @Field("search") search: String,
                              @Field("limit") limit: Int): Response<GetAuthorsResponse>

    @FormUrlEncoded
    @POST(Url.SET_USER_FAVORITE_AUTHOR)
    suspend fun setUserFavoriteAuthor(@Field("user_id") userId: Long, @Field("user_key") userKey: String,
                                      @Field("favorite_author_id") favoriteAuthorId: Long, @Field("favorite_author") favoriteAuthor: String): Response<GeneralResponse>

    @FormUrlEncoded
    @POST(Url.DELETE_USER_ACCOUNT)
    suspend fun deleteUserAccount(@Field("user_id") userId: Long, @Field("password") password: String,
                                  @Field("step") step: Int): Response<GeneralResponse>

    @FormUrlEncoded
    @POST(Url.CONTACT_OBC)
    suspend fun contactOBC(@Field("user_id") userId: Long, @Field("type") type: Int, @Field("message") message: String,
                           @Field("from_app") fromApp: Int): Response<GeneralPlusInfoResponse>

    /**
     * Same endpoint as contactOBC; the only difference is the extra is_author field.
     */
    @FormUrlEncoded
    @POST(Url.CONTACT_OBC)
    suspend fun contactOBCAndSendIfIsAuthor(@Field("user_id") userId: Long, @Field("type") type: Int, @Field("message") message: String,
                                            @Field("from_app") fromApp: Int, @Field("is_author") isAuthor: Int): Response<GeneralPlusInfoResponse>

    @FormUrlEncoded
    @POST(Url.GET_BOOK_INFORMATION)
    suspend fun getBookInformation(@Field("user_id") userId: Long, @Field("shelves_id") shelvesId: Long): Response<GetOBCBooksResponse?>

    /**
     * Retrofit leaves a form field out when its value is null, so a null exclude sends no exclude
     * field at all.
     */
    @FormUrlEncoded
    @POST(Url.GET_COMMUNITY_BOOKS)
    suspend fun getCommunityBooks(@Field("user_id") userId: Long, @Field("page") page: Int, @Field("limit") limit: Int,
                                  @Field("exclude") exclude: String?, @Field("genre") genre: String,
                                  @Field("hashtags") hashtags: String, @Field("sort") sort: String): Response<GetOBCBooksResponse>

    @FormUrlEncoded
    @POST(Url.GET_USER_BOOKS)
    suspend fun getUserBooks(@Field("user_id") userId: Long, @Field("page") page: Int, @Field("limit") limit: Int,
                             @Field("exclude") exclude: String?): Response<GetOBCBooksResponse>

    /**
     * Not suspending: nothing is sent until the caller runs the Call with execute or enqueue, and
     * the Call can be cancelled.
     */
    @FormUrlEncoded
    @POST(Url.SEARCH_HASHTAGS)
    fun searchHashtags(@Field("search") search: String, @Field("limit") limit: Int): Call<SearchResponse>

    /**
     * books is a single form field, so all the books travel in whatever text form the caller
     * built.
     */
    @FormUrlEncoded
    @POST(Url.SYNC_AND_GET_UPDATES_FROM_SERVER)
    suspend fun syncAndGetUpdatesFromServer(@Field("user_id") userId: Long, @Field("user_key") userKey: String,
                                            @Field("books") books: String): Response<SyncAndGetUpdatesFromServerResponse>

    companion object {
        /**
         * On API 24 and below the client trusts the bundled certificate, as WebService does.
         */
        fun create(context: Context?): WS {
            // Retrofit only accepts a baseUrl that ends in '/', and the relative paths from Url
            // resolve against it.
            val builder = Retrofit.Builder()
                .baseUrl(Url.URL)
                .addConverterFactory(GsonConverterFactory.create())
            // On API 25 and later, without a context, or when getOkHttpClient returns null,
            // Retrofit's own default OkHttpClient is used.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && context != null) {
                WebService.getOkHttpClient(context)?.let { builder.client(it) }
            }
            // create returns a proxy; each call on it builds and sends one request.
            return builder.build().create(WS::class.java)
        }
    }
}
