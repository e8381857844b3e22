package com.zalvario.remotesoundplayer;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SoundApi
{
    // Answers {} when nothing was sent to the number, else {"id": {"sound_key": ..., "timestamp": seconds}}
    @GET("getSound")
    Call<JsonObject> getSound(@Query("number") String number);

    @FormUrlEncoded
    @POST("sendSound")
    Call<JsonObject> sendSound(@Field("sender") String sender, @Field("receiver") String receiver, @Field("sound_key") String soundKey);
}
