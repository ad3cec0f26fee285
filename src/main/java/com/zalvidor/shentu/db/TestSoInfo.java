/*
 * Same parsing and lookup logic as SoInfo, kept as a separate singleton with its own state, so
 * test library data never mixes with production data. Its files live under writable/testSo/
 * instead of writable/so/. Its XML has no testUrl element. Errors go through
 * Tools.printExceptionInfo. parseXML fills the fields once, and the getters return 0 or "" until
 * then.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TestSoInfo {
    private static TestSoInfo instance = null;

    private TestSoInfo() {

    }

    /**
     * Lazily creates the single instance and returns the same object on every later call.
     */
    public static TestSoInfo getInstance() {
        if (instance == null) {
            instance = new TestSoInfo();
        }
        return instance;
    }

    private int version = 0;
    private String name = "";
    private String url = "";
    private boolean isParsedXml = false;
    private String path = "";
    private String versionPath = "";
    private String cpuType = "armeabi-v7a";
    /**
     * The leading and trailing slashes let getSoPath append the CPU type, and let getVersionPath
     * append the file name, directly.
     */
    private String dir = "/testSo/";
    private Map<String, String> sizeMap = new HashMap<String, String>();
    private Map<String, String> md5Map = new HashMap<String, String>();

    public String getCpuType() {
        return cpuType;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        // url comes straight from soUrl, so its own trailing separator decides the result, for
        // example "base/armeabi-v7a/" plus NATIVE_SO_NAME.
        return url + getCpuType() + "/" + Constants.NATIVE_SO_NAME;
    }

    public String getSoPath() {
        // The directory is created only on the first call, when path is still "". Later calls
        // return the cached value.
        if (path.equals("")) {
            String path = MainApplication.getInstance().getWritablePath()
                    + dir + getCpuType();
            FileUtil.createDir(path);
            this.path = path + "/" + Constants.NATIVE_SO_NAME;
        }
        return this.path;
    }

    public String getVersionPath() {
        if (versionPath.equals("")) {
            String path = MainApplication.getInstance().getWritablePath()
                    + dir;
            FileUtil.createDir(path);
            // Gives writable/testSo/SoVerion.xml, using the same file name as SoInfo but in a
            // different directory.
            this.versionPath = path + "SoVerion.xml";
        }
        return this.versionPath;
    }

    public int getSize( String cpuType ) {
        if( sizeMap.containsKey( cpuType ) ) {
            // parseInt runs on each call. A null or non-numeric stored size throws
            // NumberFormatException.
            return Integer.parseInt(sizeMap.get( cpuType ));
        }
        return 0;
    }

    public int getSize() {
        return getSize( getCpuType() );
    }

    public String getMD5( String cpuType ) {
        // Returns "" for an unknown CPU. A known CPU whose md5 attribute was missing returns null.
        if( md5Map.containsKey( cpuType )) {
            return md5Map.get( cpuType );
        }
        return "";
    }

    public String getMD5() {
        return getMD5( getCpuType() );
    }

    public void parseXML( File file ) {
        // The flag is set only after the loop ends without an exception, so a failed parse may be
        // retried, with earlier partial map entries kept.
        if( isParsedXml ) {
            return;
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
            xmlFactoty.setNamespaceAware(true);
            XmlPullParser parser = xmlFactoty.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int evenType = parser.getEventType();
            boolean isInfo = false;
            while (evenType != XmlPullParser.END_DOCUMENT) {
                switch (evenType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("soVerCode")) {
                            // A NumberFormatException from bad version text is not caught by this
                            // method.
                            version = Integer.parseInt( parser.nextText() );
                        } else if (tag.equals("soVerName")) {
                            name = parser.nextText();
                        } else if (tag.equals("soUrl")) {
                            url = parser.nextText();
                        } else if( tag.equals("info")) {
                            isInfo = true;
                        } else if( isInfo ) {
                            String md5 = parser.getAttributeValue( null, "md5" );
                            String size = parser.getAttributeValue( null, "size" );
                            sizeMap.put( tag, size );
                            md5Map.put( tag, md5 );
                            Tools.log( tag + " = " + md5 + "   " + size );
                        }
                        break;
                }
                // next() also returns text and end-tag events, which the switch ignores.
                evenType = parser.next();
            }
            isParsedXml = true;
        } catch (XmlPullParserException e) {
            Tools.printExceptionInfo(e);
        } catch (IOException e) {
            Tools.printExceptionInfo(e);
        }
    }
}
