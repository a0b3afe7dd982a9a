/*
 * Runs each queued request on a worker thread and hands the reply back through a caller-supplied
 * ResultReceiver. A caller puts a params Bundle under EXTRA_PARAMS and a receiver under
 * EXTRA_RESULT_RECEIVER. The service name inside the params picks a path on HOSTNAME, and every
 * other entry becomes a query parameter of an HTTPS GET. The request is sent with
 * username/password credentials registered for that host and port 443. The receiver gets the HTTP
 * status code and a Bundle holding the body, the service name and the forwarded params, or code 0
 * and a null Bundle if a failure is caught.
 */
package com.obvofen.shapeshuffle;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * IntentService handles start intents one at a time on its single worker thread, so requests are
 * sent in sequence and never in parallel.
 */
public class SsWebservice extends IntentService {
   /**
    *  A tag for debugging. 
    *  Used in error logging.
    */
   private static final String TAG = "ShapeShuffleWebservice";
   
   /**
    * Used both to build the request URL and to scope the credentials, so changing it moves both
    * together.
    */
   public static final String HOSTNAME = "api.tilegame.example";
   
   /**
    *  Tells SsWebservice the name of the service to get data from. 
    *  This must be included in the params bundle passed to SsWebservice.
    */
   public static final String EXTRA_SERVICE_NAME = ".shapeshuffle.SERVICE_NAME";
   
   /**
    * A ResultReceiver should be passed in with this tag.
    * The ResultReceiver will receive the result of the fetch operation.
    */
   public static final String EXTRA_RESULT_RECEIVER = ".shapeshuffle.EXTRA_RESULT_RECEIVER";
   
   /**
    * The callback to the ResultReceiver. 
    * Provides a String containing the REST data.
    */
   public static final String REST_RESULT = ".shapeshuffle.REST_RESULT";
   
   /**
    * Key for the Bundle of request parameters; the service-name entry is taken out of it and all
    * remaining entries are sent as query parameters.
    */
   public static final String EXTRA_PARAMS = ".shapeshuffle.EXTRA_PARAMS";
   
   public SsWebservice() {
      // The name passed to the superclass names the worker thread.
      super(TAG);
   }

   // Will be called asynchronously by Android.
   @Override
   protected void onHandleIntent(Intent intent) {
      // An intent with no extras is dropped without any reply to a receiver.
      Bundle extras = intent.getExtras();
      if (extras != null) {
         // If a REST result receiver was not passed in, we can do nothing with this request.
         if (extras.containsKey(EXTRA_RESULT_RECEIVER)) {
            // If the service name matches none of the constants below, this stays empty and the
            // request goes to the host root.
            String relativeUrl = "";
            
            Bundle params = extras.getParcelable(EXTRA_PARAMS);
            String callbackName = params.getString(EXTRA_SERVICE_NAME);
            // Removed so the name is not sent as a query parameter; it is added back to the result
            // at the key EXTRA_SERVICE_NAME.
            params.remove(EXTRA_SERVICE_NAME);
            
            // Use the given callback name to construct the correct url.
            // (Use constants to avoid potential typos)
            if (callbackName.equals(PuzzleSetPuzzles.SERVICE_NAME)) {
               relativeUrl = "/puzzleset/puzzles";
            } else if (callbackName.equals(PuzzleSetAddPuzzle.SERVICE_NAME)) {
               relativeUrl = "/puzzleset/addpuzzle";
            } else if (callbackName.equals(PuzzleEdit.SERVICE_NAME)) {
               relativeUrl = "/puzzle/edit";
            } else if (callbackName.equals(PuzzleDelete.SERVICE_NAME)) {
               relativeUrl = "/puzzle/delete";
            } else if (callbackName.equals(AuthLogin.SERVICE_NAME)) {
               relativeUrl = "/auth/login";
            } else if (callbackName.equals(UserFacebookFriends.SERVICE_NAME)) {
               relativeUrl = "/user/facebookfriends";
            } else if (callbackName.equals(UserOpponents.SERVICE_NAME)) {
               relativeUrl = "/user/opponents";
            } else if (callbackName.equals(UserCreateGame.SERVICE_NAME)) {
               relativeUrl = "/user/creategame";
            } else if (callbackName.equals(UserJoinRandomGame.SERVICE_NAME)) {
               relativeUrl = "/user/joinrandomgame";
            } else if (callbackName.equals(UserAcceptGame.SERVICE_NAME)) {
               relativeUrl = "/user/acceptgame";
            } else if (callbackName.equals(UserRejectGame.SERVICE_NAME)) {
               relativeUrl = "/user/rejectgame";
            } else if (callbackName.equals(GameCreateTurn.SERVICE_NAME)) {
               relativeUrl = "/game/createturn";
            } else if (callbackName.equals(UserAddPuzzleStats.SERVICE_NAME)) {
               relativeUrl = "/user/addpuzzlestats";
            }
            
            Uri uri = Uri.parse("https://" + HOSTNAME + relativeUrl);
            
            ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
            try {
               
               // Every call, including add, edit and delete, is sent as a GET with its data in the
               // query string.
               HttpRequestBase request = new HttpGet();
               // Sets the request URI in place; on a URI syntax error it only logs and leaves the
               // URI unset.
               attachUriWithQuery(request, uri, params);
               
               // Define a new HTTP client to set up the username/password credentials
               if (request != null) {
                  // A new client is built for each intent, so no connections are reused between
                  // requests.
                  HttpClient client = new DefaultHttpClient();
                  String userName = "PLACEHOLDER_USER";
                  String password = "PLACEHOLDER_PASSWORD";
                  // Port 443 is the HTTPS default, so the credentials are offered only to HOSTNAME
                  // over the URL built above.
                  AuthScope as = new AuthScope(HOSTNAME, 443);
                  UsernamePasswordCredentials upc = new UsernamePasswordCredentials(userName, password);
                  ((AbstractHttpClient)client).getCredentialsProvider().setCredentials(as, upc);
                  // Blocks until the response arrives, which is acceptable because this runs on
                  // the service's worker thread.
                  HttpResponse response = client.execute(request);
                  HttpEntity responseEntity = response.getEntity();
                  
                  StatusLine responseStatus = response.getStatusLine();
                  // Code 0 stands for a missing status line, the same code the catch blocks send.
                  int statusCode = (responseStatus != null) ? responseStatus.getStatusCode() : 0;
                  
                  if (responseEntity != null) {
                     Bundle resultData = new Bundle();
                     // Reads the whole response body into memory as one string.
                     resultData.putString(REST_RESULT, EntityUtils.toString(responseEntity));
                     resultData.putString(EXTRA_SERVICE_NAME, callbackName);
                     // Echoing the service name and params lets one receiver tell replies apart.
                     // For example, a PuzzleDelete with puzzleId 42 returns REST_RESULT,
                     // "puzzleDelete" and puzzleId 42 in the same Bundle.
                     resultData.putAll(params);
                     receiver.send(statusCode, resultData);
                  } else {
                     // With no body, the receiver gets only the status code and a null Bundle.
                     receiver.send(statusCode, null);
                  }
               }
            } catch (UnsupportedEncodingException e) {
               Log.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.", e);
               
               receiver.send(0, null);
            } catch (ClientProtocolException e) {
               Log.e(TAG, "There was a problem when sending the request.", e);
               
               receiver.send(0, null);
            } catch (IOException e) {
               Log.e(TAG, "There was a problem when sending the request.", e);
               
               receiver.send(0, null);
            }
         }
      }
   }
   
   // Handles adding params to an HTTP GET request
   private static void attachUriWithQuery(HttpRequestBase request, Uri uri, Bundle params) {
      // Rebuilds the URI with each param whose value is not null appended as key=value(toString).
      // For example, {puzzleId: 42} gives .../puzzle/delete?puzzleId=42, with encoding done by
      // Uri.Builder.
      try {
         if (params == null) {
            // No params were given.
            request.setURI(new URI(uri.toString()));
         } else {
            Uri.Builder uriBuilder = uri.buildUpon();
            
            // Bundle key order is not defined, so the order of query parameters may vary between
            // calls.
            for (String key : params.keySet()) {
               Object value = params.get(key);
               if (value != null) {
                  uriBuilder.appendQueryParameter(key, value.toString());
               }
            }
            
            uri = uriBuilder.build();
            request.setURI(new URI(uri.toString()));
         }
      } catch (URISyntaxException e) {
         // On failure the request keeps whatever URI it had; the caller is not told.
         Log.e(TAG, "URI syntax was incorrect: "+ uri.toString(), e);
      }
   }
   
   /**
    * Each nested class pairs a service name matched in onHandleIntent with the query keys that
    * call takes. The service does not check REQUIRED or OPTIONAL keys; it forwards whatever the
    * Bundle holds.
    */
   public static abstract class PuzzleSetPuzzles {
      public static final String SERVICE_NAME = "puzzleSetPuzzles";
      public static final String PARAM_REQUIRED_PUZZLE_SET_ID = "puzzleSetId";
   }
   
   public static abstract class PuzzleSetAddPuzzle {
      public static final String SERVICE_NAME = "puzzleSetAddPuzzle";
      public static final String PARAM_REQUIRED_TILE_SET_ID = "tileSetId";
      public static final String PARAM_REQUIRED_PUZZLE_SET_ID = "puzzleSetId";
      public static final String PARAM_REQUIRED_ROTATIONS = "puzzleTileRotations";
      public static final String PARAM_REQUIRED_TILE_IDS = "puzzleTileIds";
      public static final String PARAM_OPTIONAL_RATING = "puzzleRating";
      public static final String PARAM_OPTIONAL_COLORS = "tileColors";
   }
   
   public static abstract class PuzzleEdit {
      public static final String SERVICE_NAME = "puzzleEdit";
      public static final String PARAM_REQUIRED_PUZZLE_ID = "puzzleId";
      public static final String PARAM_REQUIRED_ROTATIONS = "rotations";
      public static final String PARAM_REQUIRED_TILE_IDS = "tileIds";
      public static final String PARAM_OPTIONAL_COLORS = "colors";
   }
   
   public static abstract class PuzzleDelete {
      public static final String SERVICE_NAME = "puzzleDelete";
      public static final String PARAM_REQUIRED_PUZZLE_ID = "puzzleId";
   }
   
   /**
    * The response bundle echoes these params back, so the receiver of a login reply also sees the
    * tokens it sent.
    */
   public static abstract class AuthLogin {
      public static final String SERVICE_NAME = "authLogin";
      public static final String PARAM_REQUIRED_FACEBOOK_ACCESS_TOKEN = "facebookAccessToken";
      public static final String PARAM_REQUIRED_DEVICE_OS = "deviceOS";
      public static final String PARAM_OPTIONAL_DEVICE_TOKEN = "deviceToken";
   }
   
   public static abstract class UserFacebookFriends {
      public static final String SERVICE_NAME = "userFacebookFriends";
      public static final String PARAM_REQUIRED_FACEBOOK_ACCESS_TOKEN = "facebookAccessToken";
      public static final String PARAM_REQUIRED_ACCESS_TOKEN = "accessToken";
   }
   
   public static abstract class UserOpponents {
      public static final String SERVICE_NAME = "userOpponents";
      public static final String PARAM_REQUIRED_ACCESS_TOKEN = "accessToken";
   }
   
   public static abstract class UserCreateGame {
      public static final String SERVICE_NAME = "userCreateGame";
      public static final String PARAM_REQUIRED_FACEBOOK_ACCESS_TOKEN = "facebookAccessToken";
      public static final String PARAM_REQUIRED_ACCESS_TOKEN = "accessToken";
      public static final String PARAM_REQUIRED_OPPONENT_FACEBOOK_USER_ID = "opponentFacebookUserId";
      public static final String PARAM_REQUIRED_TILE_SET_ID = "tileSetId";
      public static final String PARAM_REQUIRED_PUZZLE_TILE_IDS = "puzzleTileIds";
      public static final String PARAM_REQUIRED_PUZZLE_ROTATIONS = "puzzleTileRotations";
      public static final String PARAM_REQUIRED_TILE_COLORS = "tileColors";
   }
   
   public static abstract class UserJoinRandomGame {
      public static final String SERVICE_NAME = "userJoinRandomGame";
      public static final String PARAM_REQUIRED_ACCESS_TOKEN = "accessToken";
   }
   
   public static abstract class UserAcceptGame {
      public static final String SERVICE_NAME = "userAcceptGame";
      public static final String PARAM_REQUIRED_ACCESS_TOKEN = "accessToken";
      public static final String PARAM_REQUIRED_GAME_ID = "gameId";
   }
   
   public static abstract class UserRejectGame {
      public static final String SERVICE_NAME = "userRejectGame";
      public static final String PARAM_REQUIRED_ACCESS_TOKEN = "accessToken";
      public static final String PARAM_REQUIRED_GAME_ID = "gameId";
   }
   
   /**
    * Shares the "seconds" key string with UserAddPuzzleStats, where it is optional.
    */
   public static abstract class GameCreateTurn {
      public static final String SERVICE_NAME = "gameCreateTurn";
      public static final String PARAM_REQUIRED_ACCESS_TOKEN = "accessToken";
      public static final String PARAM_REQUIRED_GAME_ID = "gameId";
      public static final String PARAM_REQUIRED_SECONDS = "seconds";
   }
   
   public static abstract class UserAddPuzzleStats {
      public static final String SERVICE_NAME = "userAddPuzzleStats";
      public static final String PARAM_REQUIRED_ACCESS_TOKEN = "accessToken";
      public static final String PARAM_REQUIRED_PUZZLE_ID = "puzzleId";
      public static final String PARAM_OPTIONAL_SECONDS = "seconds";
      public static final String PARAM_OPTIONAL_NUM_MOVES = "numMoves";
      public static final String PARAM_OPTIONAL_PUZZLE_RATING = "puzzleRating";
   }
}
