/*
 * Downloads an XML document off the main thread and then, on the main thread, extracts app update
 * values from it and passes them to NotificationReceiver. The caller sets context and intent, then
 * executes with the URL, the tag name of the nodes to collect and an action name. doInBackground
 * stores the node list and the action in fields that onPostExecute reads afterwards. Only the
 * action "notification_app_update" is handled. Amazon builds read amazon-prefixed tags and all
 * other builds read android-prefixed tags.
 */
package com.seltevel.ane.AirSelteVel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NotificationReader extends AsyncTask<String, String, String> {

	/**
	 * These two fields are passed unchanged to tryShowNotificationAppUpdate, so they must be set
	 * before execute.
	 */
	public Context context = null;
	public Intent intent = null;

	/**
	 * Stays null when the download or the parse failed, and then every lookup yields null.
	 */
	private NodeList node_list = null;
	private String action = null;

	@Override
	protected String doInBackground(String... args) {

		// The task needs at least three arguments.
		String _parameter_url = args[0];
		String _parameter_main_node = args[1];
		action = args[2];

		if (_parameter_url == null) {
			Logger.d("AirSelteVel", "NotificationReader:URL is null");
			// An empty action sends onPostExecute to the default branch.
			action = "";
			return "";

		} else {

			// On failure this is null, and the update values passed on below become null as well.
			node_list = readXMLNodes(_parameter_url, _parameter_main_node);

			return "Start onPostExecute";
		}
	}

	protected void onPostExecute(String _result) {

		super.onPostExecute(_result);

		String _action_url;
		String _action_url_web;
		String _version;

		switch (action) {
		case "notification_app_update":

			if (!Data.isAmazon()) {
				_action_url = getNotificationValue(node_list, "app_update",
						"androidmarketurl");
				_action_url_web = getNotificationValue(node_list, "app_update",
						"androidweburl");
				_version = getNotificationValue(node_list, "app_update",
						"androidversion");
			} else {
				_action_url = getNotificationValue(node_list, "app_update",
						"amazonmarketurl");
				_action_url_web = getNotificationValue(node_list, "app_update",
						"amazonweburl");
				_version = getNotificationValue(node_list, "app_update",
						"amazonversion");
			}

			NotificationReceiver.tryShowNotificationAppUpdate(context, intent,	_action_url,
					_action_url_web, _version);

			break;
		default:

			Logger.d("AirSelteVel",
					"NotificationReader:onPostExecute default value");

			break;
		}
	}

	private static NodeList readXMLNodes(String _config_url, String _nodes) {

		NodeList _node_list = null;

		try {
			URL _url = new URL(_config_url);

			URLConnection _connection = _url.openConnection();
			Document _document = parseXML(_connection.getInputStream());
			// normalize merges adjacent text nodes so that getTextContent later returns the whole
			// text of a tag.
			_document.getDocumentElement().normalize();

			// Collects every element with this tag anywhere in the document, in document order.
			_node_list = _document.getElementsByTagName(_nodes);

		} catch (UnknownHostException e) {
			Logger.d("AirSelteVel", "NotificationReader:Error unknown host");
			e.printStackTrace();
		} catch (Exception e) {
			Logger.d("AirSelteVel",
					"NotificationReader:Error while reading config xml");
			Logger.d("AirSelteVel",
					"NotificationReader:Error type: " + e.toString());
			e.printStackTrace();
		}

		return _node_list;
	}

	/**
	 * Returns null on a parse error. The getDocumentElement call in readXMLNodes then throws, and
	 * its generic catch logs the failure and returns null.
	 */
	private static Document parseXML(InputStream stream) {

		Document _document = null;

		try {
			DocumentBuilderFactory objDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
			// Remote XML: do not expand entity references
			objDocumentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder objDocumentBuilder = objDocumentBuilderFactory.newDocumentBuilder();

			_document = objDocumentBuilder.parse(stream);

		} catch (Exception e) {
			Logger.d("AirSelteVel",
					"NotificationReader:Error while parsing config xml");
			e.printStackTrace();
		}

		return _document;
	}

	/**
	 * Checks every node whose keyword attribute equals the keyword and takes the text of its first
	 * descendant with the tag name. A later match overwrites an earlier one: with two "app_update"
	 * nodes whose androidversion is 2 and then 3, the result is "3". A matching node without the
	 * tag keeps the earlier value. Returns null if any argument is null or nothing matches.
	 */
	public static String getNotificationValue(NodeList _node_list,
			String _notification_keyword, String _tag_name) {

		if (_node_list == null || _notification_keyword == null
				|| _tag_name == null)
			return null;

		String _value = null;

		for (int i = 0; i < _node_list.getLength(); i++) {

			Node nNode = _node_list.item(i);

			if (nNode.getNodeType() == Node.ELEMENT_NODE) {

				Element eElement = (Element) nNode;

				if (_notification_keyword.equals(eElement.getAttribute("keyword"))) {
					
					// Guards against a matching node that has no such child, which would otherwise
					// fail on getTextContent.
					if (eElement.getElementsByTagName(_tag_name).item(0) != null)
						_value = eElement.getElementsByTagName(_tag_name).item(0)
							.getTextContent();				
				}
			}
		}

		return _value;
	}
}

// END class NotificationReader
