/*
 * Builds and posts an Android status-bar notification from the extras of an incoming Intent. The
 * background step of this AsyncTask only returns a flag, and all the work happens in onPostExecute
 * on the main thread. That method reads the title, message, id and tracking extras and copies the
 * tracking extras into an intent aimed at NotificationAction. It wraps that intent in a
 * PendingIntent that opens when the notification is tapped. The helpers turn the application icon
 * into a bitmap for the large icon and expand literal backslash-u escapes in the title and
 * message.
 */
package com.seltevel.ane.AirSelteVel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

public class CreateNotificationTask extends AsyncTask<Void, Void, Boolean> 
{
	/**
	 * Per-process counter used as the NotificationManager id. It is incremented after every post,
	 * so each notification gets its own slot instead of replacing the previous one. Because it is
	 * static, it restarts at 1 with a new process, and ids can then repeat earlier ones.
	 */
	private static int NOTIFICATION_ID = 1;
	
	private Context context;
	private Intent 	intent;
	
	/**
	 * Both references are used only in onPostExecute. If either is null, the task logs a message
	 * and posts nothing.
	 */
	public CreateNotificationTask(Context _context, Intent _intent)
	{
		
		context = _context;
		intent = _intent;
	}
	
	protected Boolean doInBackground(Void... voids) 
	{
		Boolean _success = false;
		
		try
		{
			_success = true;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			_success = false;
		}
		
			return _success;
	}
	
	protected void onPostExecute(Boolean _success) 
	{
		Logger.d("AirSelteVel", "CreateNotificationTask:onPostExecute");
		if(context != null && intent != null)
		{
			// A missing id extra yields -1, which is still used as the PendingIntent request code.
			int _notification_id = intent.getIntExtra("id", -1);
			String _ga_id = intent.getStringExtra("ga_id");
			String _cid = intent.getStringExtra("cid");
			String _tracker_path = intent.getStringExtra("tracker_path");
			String _tracker_prefix = intent.getStringExtra("tracker_prefix");
			String _market_url = intent.getStringExtra("androidmarketurl");
			String _web_url = intent.getStringExtra("androidweburl");
			String _version = intent.getStringExtra("version");
			
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Intent _notification_intent = new Intent(context, NotificationAction.class);
			_notification_intent.putExtra("id", _notification_id);
			_notification_intent.putExtra("ga_id", _ga_id);
			_notification_intent.putExtra("cid", _cid);
			_notification_intent.putExtra("tracker_path", _tracker_path);
			_notification_intent.putExtra("tracker_prefix", _tracker_prefix);
			_notification_intent.putExtra("androidmarketurl", _market_url);
			_notification_intent.putExtra("androidweburl", _web_url);
			_notification_intent.putExtra("version", _version);
			
			// An existing PendingIntent that has the same request code and an equal intent is
			// reused; FLAG_UPDATE_CURRENT gives it this notification's extras.
			PendingIntent _content_intent = PendingIntent.getActivity(context, _notification_id, _notification_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// The title and the message both pass through parseText. The message is parsed twice,
			// so the collapsed text and the expanded BigTextStyle text show the same result.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	        .setContentTitle(parseText(intent.getStringExtra("title")))
	        .setContentText(parseText(intent.getStringExtra("message")))
	        .setSmallIcon(Data.getResource(context, "default_small_icon", "drawable"))
	        .setAutoCancel(true)
	        .setSound(soundUri, AudioManager.STREAM_NOTIFICATION)
	        .setWhen(System.currentTimeMillis())
	        .setContentIntent(_content_intent)
	        .setStyle(new NotificationCompat.BigTextStyle().bigText(parseText(intent.getStringExtra("message"))));
			
			try 
			{
				// The large icon is the app's application icon, looked up by bundle id. If the
				// package lookup fails, the exception is swallowed and the notification is posted
				// without a large icon.
				builder.setLargeIcon(drawableToBitmap(context.getPackageManager().getApplicationIcon(Data.getBundleID(context))));
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
			}
			
			Notification _notification = builder.build();
		    
		    NotificationManager _notification_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    _notification_manager.notify(NOTIFICATION_ID, _notification);
		    NOTIFICATION_ID++;
		}
		else
		{
			Logger.d("AirSelteVel", "CreateNotificationTask:onPostExecute: Couldn't create push notification: _context or _intent was null");
		}
	}
	
	/**
	 * Returns the drawable's own bitmap when it is a BitmapDrawable that has one. Otherwise it
	 * renders the drawable into a new ARGB_8888 bitmap at its intrinsic size.
	 */
	public static Bitmap drawableToBitmap (Drawable _drawable) 
	{
	    Bitmap _bitmap = null;

	    if (_drawable instanceof BitmapDrawable) 
	    {
	        BitmapDrawable _bitmap_drawable = (BitmapDrawable) _drawable;
	        if(_bitmap_drawable.getBitmap() != null) 
	        {
	            return _bitmap_drawable.getBitmap();
	        }
	    }

	    // Drawables without an intrinsic size report zero or a negative value, so they fall back
	    // to the 1x1 bitmap.
	    if(_drawable.getIntrinsicWidth() <= 0 || _drawable.getIntrinsicHeight() <= 0) 
	    {
	        _bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
	    } 
	    else 
	    {
	        _bitmap = Bitmap.createBitmap(_drawable.getIntrinsicWidth(), _drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    }

	    Canvas _canvas = new Canvas(_bitmap);
	    // The bounds must cover the whole canvas. Otherwise draw uses the drawable's current
	    // bounds and may paint nothing or only part of it.
	    _drawable.setBounds(0, 0, _canvas.getWidth(), _canvas.getHeight());
	    _drawable.draw(_canvas);
	    return _bitmap;
	}
	
	private static String parseText(String _text)
	{
		String _final_text = "";
		// Splits on single spaces and re-joins with a space after every word, so a non-null result
		// always ends in a space. For example, "Hi there" becomes "Hi there ". Consecutive inner
		// spaces give empty words, which are kept, so the spacing is preserved.
		String[] words = _text.split(" ");
		for(int i=0; i<words.length; i++)
		{
			_final_text += parseWord(words[i]) + " ";
		}
		
		return _final_text;
	}
	
	// Converts literal "\\uXXXX" escape sequences within a word into characters
	private static String parseWord(String _word)
	{
		if(_word.indexOf("\\u") != -1)
		{
			try
			{
				String[] _words = _word.replace("\\u", "/u").split("/u");
				String _word_converted = _words[0];
				for(int i=1; i<_words.length; i++)
				{
					int _char_hex = Integer.parseInt(_words[i].substring(0,4), 16);
					_word_converted += (char)_char_hex;
					// Any characters after the four hex digits are appended unchanged.
					if(_words[i].length() > 4)
						_word_converted += _words[i].substring(4, _words[i].length());
				}
				_word = _word_converted;
			}
			catch (Exception e) 
			{
				// A piece shorter than four characters or holding non-hex digits throws. The whole
				// word is then replaced by an empty string rather than left half-converted.
				Logger.d("AirSelteVel", "CreateNotificationTask:" + "Exception e: " + e);
				Logger.d("AirSelteVel", "CreateNotificationTask:" + "Message: " + e.getMessage());
				_word = "";
			}
		}
		return _word;
	}
	
}
