/*
 * Holds named configuration stores and fills them from an XML string. parseConfig runs a SAX pass
 * whose handler picks the target store from a root element name, collects TYPE, KEY and VALUE
 * texts, and writes typed entries into that store. Nested non-field elements become key prefixes,
 * and the personality store gets extra handling for an ACTIVITY element. When the document ends, a
 * local broadcast tells listeners that the personality settings may have changed. getInstance
 * hands out one shared instance built on first use.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ConfigBase;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 配置管理
 */
public class ConfigManager {

    /**
     * Maps a store name to its store; the constructor registers the personality and account
     * stores, and the parser only writes into stores found here.
     */
    private Map<String, ConfigBase> configs;
    /**
     * key前缀
     */
    public static final String PREFIX = "CONFIG_SP_";

    /**
     * 个性化配置
     */
    public static final String PERSONALITY_CONFIG = "PERSONALITY";
    /**
     * 账号配置
     */
    public static final String ACCOUNT_CONFIG = "ACCOUNT";

    public ConfigManager() {
        configs = new HashMap<String, ConfigBase>();

        configs.put(PERSONALITY_CONFIG, new ConfigBase(PERSONALITY_CONFIG, ConfigBase.Straterty.ROOT));
        configs.put(ACCOUNT_CONFIG, new ConfigBase(ACCOUNT_CONFIG, ConfigBase.Straterty.ROOT));
    }

    /**
     * The holder class is loaded, and so the instance built, on the first call.
     */
    public static ConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app's process that are
     * registered for this action string get it.
     */
    private void notifyPersonalityChanged() {
        Intent intent = new Intent();
        intent.setAction("ACTION_PERSIONALITY");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(LeshangxueApplication.getGlobalContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns null for names that were never registered; the handler relies on this to tell root
     * elements from other tags.
     */
    public ConfigBase getConfig(String type) {
        if(configs.containsKey(type)) {
            return configs.get(type);
        }
        else {
            return null;
        }
    }

    /**
     * Errors in building the parser or in the XML are printed and swallowed, so entries written
     * before a failure stay in their stores.
     */
    public void parseConfig(String config) {
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            try {
                // Turns off loading of external general and parameter entities so that only the
                // given string is read; parsers that reject these features keep their defaults.
                saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception unsupported) {
                // 解析器不支持时保持默认设置
            }
            // getBytes encodes the string with the platform default charset.
            saxParser.parse(new ByteArrayInputStream(config.getBytes()), new ConfigXmlHandler());
        } catch (Exception sax) {
            sax.printStackTrace();
        }
    }

    class ConfigXmlHandler extends DefaultHandler {
        /**
         * Text of the element being read; it is cleared at each element start, so at an element
         * end it holds that element's text, even when it arrives in several characters calls.
         */
        private StringBuilder text;
        private ConfigBase currentConfig;
        /**
         * Last TYPE seen: 0 boolean, 1 int, 2 string, 3 long, 4 float. It stays set until the next
         * TYPE and starts at 0, so a VALUE with no TYPE before it is read as a boolean.
         */
        private int valueType;
        private String currentKey = "";
        /**
         * Name of the latest non-field element, joined to keys with an underscore; it is reset to
         * empty at each root element.
         */
        private String keyPrefix = "";
        private Map<String, String> valueMap;
        /**
         * Names from one to five that have not yet appeared as elements since the current ACTIVITY
         * element started.
         */
        Set<String> pendingKeys;

        private ConfigXmlHandler() {
        }

        private boolean isActivityElement(String localName) {
            // Matches ACTIVITY in any case, but only while the current store is the personality
            // one.
            return localName.toUpperCase().equals("ACTIVITY") && currentConfig != null && currentConfig.name.equals(ConfigManager.PERSONALITY_CONFIG);
        }

        public boolean isFieldTag(String localName) {
            return localName.toUpperCase().equals("TYPE") ||
                    localName.toUpperCase().equals("KEY") ||
                    localName.toUpperCase().equals("VALUE") ||
                    localName.toUpperCase().equals("ITEM");
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            text.append(ch, start, length);
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
            notifyPersonalityChanged();
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            if(localName.toUpperCase().equals("TYPE")) {
                if (text.toString().toUpperCase().equals("BOOLEAN")) {
                    valueType = 0;
                } else if (text.toString().toUpperCase().equals("INT")) {
                    valueType = 1;
                } else if (text.toString().toUpperCase().equals("STRING")) {
                    valueType = 2;
                } else if (text.toString().toUpperCase().equals("LONG")) {
                    valueType = 3;
                } else if (text.toString().toUpperCase().equals("FLOAT")) {
                    valueType = 4;
                }
            } else if(localName.toUpperCase().equals("KEY")) {
                if(!TextUtils.isEmpty(keyPrefix)) {
                    // Example: inside an element named banner, KEY text show gives banner_show.
                    // The prefix is not cleared at element end, so later keys keep it until
                    // another element or root starts.
                    currentKey = keyPrefix + "_" + text.toString();
                } else {
                    currentKey = text.toString();
                }
            } else if(localName.toUpperCase().equals("VALUE")) {
                if(currentConfig != null) {
                    String valueText = text.toString();
                    // Non-empty text is parsed by type. A parse failure, such as abc for INT, is
                    // ignored and leaves the old entry, while Boolean.valueOf turns any text other
                    // than true, in any case, into false.
                    if (!TextUtils.isEmpty(valueText)) {
                        try {
                            switch (valueType) {
                                case 0:
                                    currentConfig.putBoolean(currentKey, Boolean.valueOf(valueText).booleanValue());
                                    break;
                                case 1:
                                    currentConfig.putInt(currentKey, Integer.valueOf(valueText).intValue());
                                    break;
                                case 2:
                                    currentConfig.putString(currentKey, valueText);
                                    break;
                                case 3:
                                    currentConfig.putLong(currentKey, Long.valueOf(valueText).longValue());
                                    break;
                                case 4:
                                    currentConfig.putFloat(currentKey, Float.valueOf(valueText).floatValue());
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }else {
                        // An empty VALUE deletes the key instead of storing an empty value.
                        currentConfig.remove(currentKey);
                    }
                }
            } else if(isActivityElement(localName)) {
                // Each of one to five that had no element inside ACTIVITY gets its name plus
                // _leftText set to null. Example: an ACTIVITY holding only one and three clears
                // two_leftText, four_leftText and five_leftText.
                if(pendingKeys != null) {
                    Iterator<String> iter = pendingKeys.iterator();
                    while(iter.hasNext()) {
                        String key = iter.next();
                        currentConfig.putString(key + "_leftText", null);
                    }
                }
            }
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            // The buffer is created here, so characters and endElement depend on the parse having
            // started a document.
            text = new StringBuilder();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // The root match uses the upper-cased tag name, so personality and PERSONALITY select
            // the same store.
            if(ConfigManager.this.getConfig(localName.toUpperCase()) != null) {   //仅设置根节点
                currentConfig = ConfigManager.this.getConfig(localName.toUpperCase());
                keyPrefix = "";
            } else if(!isFieldTag(localName)) {
                if(isActivityElement(localName)) {
                    pendingKeys = new HashSet<String>();
                    pendingKeys.add("one");
                    pendingKeys.add("two");
                    pendingKeys.add("three");
                    pendingKeys.add("four");
                    pendingKeys.add("five");
                }
                if(pendingKeys != null) {
                    // Removal is case-sensitive, so only elements named exactly one to five in
                    // lower case are crossed off.
                    pendingKeys.remove(localName);
                }
                keyPrefix = localName;
            }
            text.setLength(0);
        }
    }


    static class SingletonHolder {
        static ConfigManager instance = new ConfigManager();

        private SingletonHolder() {
        }
    }
}
