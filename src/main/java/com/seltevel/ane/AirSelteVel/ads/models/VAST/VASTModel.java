package com.seltevel.ane.AirSelteVel.ads.models.VAST;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an ad server's VAST document: Ad@id is the campaign, Creative@id the creative, each
 * Tracking@event a tracking link; a document without an Ad element is a no-fill.
 */
public class VASTModel {

	private final Document document;

	public VASTModel(Document _document) {
		document = _document;
	}

	public boolean failedToFill() {
		return document.getElementsByTagName("Ad").getLength() == 0;
	}

	public int getCampaignId() {
		return getId("Ad");
	}

	public int getCreativeId() {
		return getId("Creative");
	}

	/** The id attribute of the first element of that tag; 0 when there is none. */
	private int getId(String _tag) {
		Element _element = (Element) document.getElementsByTagName(_tag).item(0);
		String _id = _element == null ? "" : _element.getAttribute("id").trim();
		return _id.equals("") ? 0 : Integer.parseInt(_id);
	}

	/** The trimmed text of the first element of that tag; null when there is none or it is empty. */
	public String getValue(String _tag) {
		NodeList _nodes = document.getElementsByTagName(_tag);
		String _value = _nodes.getLength() == 0 ? "" : _nodes.item(0).getTextContent().trim();
		return _value.equals("") ? null : _value;
	}

	/** Duration (HH:MM:SS or HH:MM:SS.mmm) in whole seconds; 0 when there is none. */
	public int getDuration() {
		String _duration = getValue("Duration");
		if (_duration == null) {
			return 0;
		}
		String[] _parts = _duration.split(":");
		return Integer.parseInt(_parts[0]) * 3600 + Integer.parseInt(_parts[1]) * 60 + (int) Double.parseDouble(_parts[2]);
	}

	/** The link of each Tracking@event; the first one given for an event counts. */
	public Map<String, String> getTrackingEvents() {
		Map<String, String> _events = new HashMap<String, String>();
		NodeList _nodes = document.getElementsByTagName("Tracking");
		for (int i = 0; i < _nodes.getLength(); i++) {
			Element _element = (Element) _nodes.item(i);
			if (!_events.containsKey(_element.getAttribute("event"))) {
				_events.put(_element.getAttribute("event"), _element.getTextContent().trim());
			}
		}
		return _events;
	}

	public String getVastString() {
		try {
			StringWriter _writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(_writer));
			return _writer.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
