package com.dorvanex.intadownload.intadownload3_utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class intadownload3_ParserUtils
{
	//	tag dung de khi cancel request
	private static final String TAG = "intadownload3_parserLink";
	//	khoi tao requestQueue
	private RequestQueue intadownload3_requestQueue;

	//	cac variable dung de luu link, key
	private String intadownload3_jsonSharedData;
	/**
	 * The fields start empty, so values the page lacks are sent as empty strings, not null.
	 */
	private String intadownload3_id = "";
	private String intadownload3_profilePicUrl = "";
	private String intadownload3_username = "";
	private String intadownload3_linkPhoto = "";
	private String intadownload3_linkVideo = "";
	private String intadownload3_linkShare = "";

	//	context dung de trung gian giao tiep activity
	private Context intadownload3_context;

	//	constructor
	public intadownload3_ParserUtils(Context context)
	{
		intadownload3_context = context;

		intadownload3_initVolley();
	}

	//	khoi tao requestQueue
	private void intadownload3_initVolley()
	{
		intadownload3_requestQueue = Volley.newRequestQueue(intadownload3_context);
	}

	//	cancel request bang request tag
	public void intadownload3_cancelRequest()
	{
		if(intadownload3_requestQueue != null)
			intadownload3_requestQueue.cancelAll(TAG);
	}

	//	goi api bang request tren
	public void intadownload3_makeRequest(final String url)
	{
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						// Taken from this request's own link when its page arrives, so a link
						// copied meanwhile does not rename this post.
						intadownload3_linkShare = url;

						//	id dung de save image: the path segment after "/p/", without a query
						intadownload3_id = url.substring(url.indexOf("/p/") + 3).split("[/?#]")[0];

						intadownload3_parserLink(response);
					}
				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Only a toast; no broadcast is sent on failure.
				Toast.makeText(intadownload3_context, "Error get data because: " + error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});

		stringRequest.addMarker(TAG);
		// Cancelling uses this tag; addMarker only adds a debug event label.
		stringRequest.setTag(TAG);
		intadownload3_requestQueue.add(stringRequest);
	}

	private void intadownload3_parserLink(String response)
	{
		//jsoup method
		Document document = Jsoup.parse(response);

		// select to image in social media - dung tag
		Elements elements = document.select("meta");

		// link photo quality high
		Elements eLinkPhoto = elements.select("meta[property=og:image]");
		// select never returns null, so these checks always pass; when no tag matches, attr gives
		// an empty string.
		if(eLinkPhoto != null)
			intadownload3_linkPhoto = eLinkPhoto.attr("content");

		// link video quality high
		Elements eLinkVideo = elements.select("meta[property=og:video]");
		if(eLinkVideo != null)
			intadownload3_linkVideo = eLinkVideo.attr("content");


		//	parser profile picture url
		Elements elementsScript = document.select("script").select("script[type=text/javascript]");
		// Each page starts with no shared data and no owner, so it takes none from the page before.
		intadownload3_jsonSharedData = null;
		intadownload3_profilePicUrl = "";
		intadownload3_username = "";
		for (int i=0;i<elementsScript.size();i++)
		{
			String json = elementsScript.get(i).data().toString();
			// When several scripts match, the last one wins; when none does, the field stays null
			// and the owner stays empty.
			if (json.contains("window._sharedData") && json.contains("entry_data"))
				intadownload3_jsonSharedData = json;
		}
		if (intadownload3_jsonSharedData != null)
		{
			// Keeps the text from the first "{" through the last "}", stripping the assignment and
			// trailing ";", e.g. "window._sharedData = {...};" gives "{...}".
			intadownload3_jsonSharedData = intadownload3_jsonSharedData.substring(intadownload3_jsonSharedData.indexOf("{"), intadownload3_jsonSharedData.lastIndexOf("}") + 1);

			//	parser json to parser field need hold
			intadownload3_parserProfile(intadownload3_jsonSharedData);
		}

		//	sau khi da co cac link tren thi gui broadcast intent
		Intent intent = new Intent("broadcast_send_item_save");
		intent.putExtra("id", intadownload3_id);
		intent.putExtra("profile_pic_url", intadownload3_profilePicUrl);
		intent.putExtra("user_name", intadownload3_username);
		intent.putExtra("link_share", intadownload3_linkShare);
		intent.putExtra("link_image", intadownload3_linkPhoto);
		intent.putExtra("link_video", intadownload3_linkVideo);

		// The id, profile, user name and both links travel in one broadcast; receivers must read
		// these extra names.
		intadownload3_context.sendBroadcast(intent);
	}

	// parser profile
	private void intadownload3_parserProfile(String json)
	{
		JsonParser parser = new JsonParser();
		JsonObject object = (JsonObject) parser.parse(json);
		// A page other than a post's, such as a profile or the login page, has no PostPage: its
		// owner stays empty. Only the nested fields below are checked with has().
		JsonArray PostPage = object.getAsJsonObject("entry_data").getAsJsonArray("PostPage");
		if (PostPage == null)
			return;

		// Each matching post overwrites the fields, so the last post in the array wins.
		for (int i=0;i<PostPage.size();i++)
		{
			JsonObject post = PostPage.get(i).getAsJsonObject();
			if(post.has("graphql"))
			{
				JsonObject graphql = post.getAsJsonObject("graphql");
				if(graphql.has("shortcode_media"))
				{
					JsonObject shortcodeMedia = graphql.getAsJsonObject("shortcode_media");
					if(shortcodeMedia.has("owner"))
					{
						JsonObject owner = shortcodeMedia.getAsJsonObject("owner");
						if(owner.has("profile_pic_url"))
							intadownload3_profilePicUrl = owner.get("profile_pic_url").getAsString();
						if (owner.has("username"))
							intadownload3_username = owner.get("username").getAsString();
					}
				}
			}
		}
	}
}
