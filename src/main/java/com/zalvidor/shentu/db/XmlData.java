/*
 * Reads and writes flat XML files as lists of string maps. read turns each element directly under
 * the root into an insertion-ordered map holding its name under TAG, its text under TEXT and its
 * attributes under their own names. write turns such a list back into a document under a given
 * root name. Callers can edit a list in place with setText and newItem between the two calls. A
 * read error returns the items parsed before it, and a write error returns false.
 */
package com.zalvidor.shentu.db;

import android.util.Xml;

import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

// 本地保存的xml文件: 根节点下的每个元素记为一个map, 包含元素名(TAG), 文本(TEXT)和所有属性
final class XmlData {
	/**
	 * Both reserved keys start with #, which write uses to keep them out of the attributes it
	 * emits.
	 */
	static final String TAG = "#tag";
	static final String TEXT = "#text";

	private XmlData() {
	}

	static ArrayList<Map<String, String>> read(File file) {
		ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
		// A missing file gives an empty list, not null, so callers can append to it and write it
		// back.
		if (!file.exists()) {
			return items;
		}
		try (InputStream inputStream = new FileInputStream(file)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Depth 2 picks only the children of the root, so the root itself and deeper
				// elements are skipped. For example, in <R><A x="1">t</A></R> only A becomes an
				// item, with x=1 and text t.
				if (eventType == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					Map<String, String> item = newItem(parser.getName(), null);
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						item.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					// nextText has to come after the attribute reads because it moves the parser
					// to the element's end tag. An empty element gives an empty text. A child
					// element makes it throw, which ends the whole read through the catch.
					item.put(TEXT, parser.nextText());
					items.add(item);
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}
		return items;
	}

	static boolean write(File file, String root, ArrayList<Map<String, String>> items) {
		// The result of createDir is not checked. If the directory cannot be made, opening the
		// stream throws and write returns false.
		FileUtil.createDir(file.getParent());
		try (OutputStream out = new FileOutputStream(file)) {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, root);
			for (Map<String, String> item : items) {
				// Each item needs a TAG value, since it names both the start tag and the end tag.
				serializer.startTag(null, item.get(TAG));
				for (Map.Entry<String, String> entry : item.entrySet()) {
					// Null values are skipped along with the reserved keys. Attributes come out in
					// map order, which is insertion order for maps from read or newItem, so a read
					// and write round trip keeps their order.
					if (!entry.getKey().startsWith("#") && entry.getValue() != null) {
						serializer.attribute(null, entry.getKey(), entry.getValue());
					}
				}
				if (item.get(TEXT) != null) {
					serializer.text(item.get(TEXT));
				}
				serializer.endTag(null, item.get(TAG));
			}
			serializer.endTag(null, root);
			serializer.endDocument();
			// The stream closes after the return value is computed. A failure while closing is
			// still caught and turns the result into false.
			return true;
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
			return false;
		}
	}

	// 元素名为tag的元素的文本, 没有则新增一个
	static void setText(ArrayList<Map<String, String>> items, String tag, String text) {
		// Only the first item with a matching tag is changed. A missing tag appends a new item at
		// the end that has no attributes.
		for (Map<String, String> item : items) {
			if (tag.equals(item.get(TAG))) {
				item.put(TEXT, text);
				return;
			}
		}
		items.add(newItem(tag, text));
	}

	static Map<String, String> newItem(String tag, String text) {
		// LinkedHashMap keeps TAG and TEXT first and the attributes in the order they were added.
		Map<String, String> item = new LinkedHashMap<String, String>();
		item.put(TAG, tag);
		item.put(TEXT, text);
		return item;
	}
}
