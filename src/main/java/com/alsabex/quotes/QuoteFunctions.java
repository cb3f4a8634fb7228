/*
 * Static helpers for quote data. The XML helpers parse a response string into a DOM and read tag
 * text or an attribute from it. The network helpers fetch JSON quote data for a comma-separated
 * symbol string, which stringifyQuotes builds from a QuotesData list. The remaining helpers format
 * numbers and timestamps for display. Most failures are caught and turned into null, empty or
 * default values, so callers have to check what they receive instead of catching exceptions.
 */
package com.alsabex.quotes;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QuoteFunctions {
  
  private static final String tableName = "yahoo.finance.quotes";

  /**
   * Returns the XML document from a string, or null if it cannot be parsed
   */
  public final static Document XMLfromString(String xmlString){
    Document doc = null;
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    try {
      DocumentBuilder db = dbf.newDocumentBuilder();
      InputSource is = new InputSource();
      is.setCharacterStream(new StringReader(xmlString));
      // Any parse or configuration failure returns null, which QuoteDetails checks before reading
      // elements.
      doc = db.parse(is); 
    } catch (ParserConfigurationException e) {
      return null;
    } catch (SAXException e) {
      return null;
    } catch (java.io.IOException e) {
      return null;
    }
    // return DOM
    return doc;
  }

  /**
   * Returns element value
   * @param elem element (it is XML tag)
   * @return text content of the element
   */
  public final static String getElementValue(Node elem) {
    // getTextContent joins the text of every descendant, not only the element's direct text.
    return elem.getTextContent();
  }

  /**
   * For example, symbols AAPL and MSFT give "AAPL,MSFT", while a null or empty list gives "".
   */
  public static String stringifyQuotes(ArrayList<QuotesData> quotes) {
    StringBuilder sb = new StringBuilder();
    
    if (quotes != null) {
      //make a string and concatenate values, separated by commas:
      int i = 0;
      for (QuotesData data : quotes) {       
        if (i == 0) { // first item, don't put comma before
          sb.append(data.getQuote());
        }
        else { // second or further items, put comma before
          sb.append("," + data.getQuote());
        }
        i++;
      }
    }
    
    return sb.toString();
  }

  /**
   * Returns an empty array when the request, the JSON parse or either lookup fails, since details
   * keeps its initial empty value.
   */
  public static JSONArray getQuotes(String symbol_str) {
    JSONObject json = new JSONObject();
    JSONArray  details = new JSONArray();
    String s_url = String.format("https://query1.finance.yahoo.com/v7/finance/quote?symbols=%s",symbol_str);
    try {
        json = new JSONObject(Jsoup.connect(s_url).ignoreContentType(true).execute().body());
        details = json.getJSONObject("quoteResponse").getJSONArray("result");

    } catch (Exception e1) {
        e1.printStackTrace();
    } 

    return details;
  }

  /**
   * Returns "" when the key is absent, holds JSON null, or cannot be read as a string.
   */
  public static String handleNull( JSONObject json,String str) {
    String param = "";
    try {
        if(!json.isNull(str)){
            param = json.getString(str);
        }                   
    } catch (JSONException e) {
        e.printStackTrace();
        param = "";
    }
    return param;
  }

  /**
   * handle double type to format of two
   */
  public static String handleDoubleString(String str) {
    try {
        // Example: "1,234.5" has its commas stripped, parses as 1234.5 and comes back as
        // "1,234.50"; text that does not parse is returned unchanged, as are null and "".
        if (str!=null && !"".equals(str)) {
            Double dou = Double.valueOf(str.replaceAll(",", ""));
            return handleDouble(dou, 2);
        }
    } catch (Exception e) {
    }
    return str;
  }

  /**
   * double type to format
   */
  public static String handleDouble(double dou, int value) {
    try {
        // A US currency format forces grouping commas and two minimum fraction digits, whose "$"
        // is stripped below.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
        decimalFormat.setMaximumFractionDigits(value);
        // A negative value gets "-$" in front, so after the replacements -3.456 becomes "-3.46";
        // removing ")" covers formats that close negatives with a parenthesis.
        decimalFormat.setNegativePrefix("-" + decimalFormat.getPositivePrefix());
        return decimalFormat.format(dou).replace("$", "").replace(")", "");

    } catch (Exception e) {
        return "0.00";
    }
  }

  /**
   * time is in epoch milliseconds and str is a SimpleDateFormat pattern; for example, "HH:mm"
   * gives the hour and minute in the default time zone, and an invalid pattern gives "".
   */
  public static String handleSDF(long time , String str){
    SimpleDateFormat SDF = null;
    String sdfResult = "";
    try {
        SDF = new SimpleDateFormat(str);
        sdfResult = SDF.format(new Date(time));
    } catch (Exception e) {
        e.printStackTrace();
    }
    return sdfResult;
  }
  
  public static JSONObject getQuoteDetailInfo( String symbol_str ) {
    JSONObject jsonProfile = null;
    
    String url_str = "https://query1.finance.yahoo.com/v7/finance/quote?symbols="+symbol_str;

    HttpURLConnection connection = null;
    URL url = null;
    BufferedInputStream  in = null;
    BufferedReader reader = null;
    String line ="";
    StringBuilder response = new StringBuilder();

    try{
        url = new URL(url_str);                    

        // This system property affects every later HttpURLConnection in the process, not just this
        // one.
        System.setProperty("http.keepAlive", "false");
        connection = (HttpURLConnection) url.openConnection();
        try{
            connection.setDoOutput(false);
            connection.setDoInput(true);                
            connection.setRequestMethod("GET");

            in = new BufferedInputStream(connection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(in));

            // Lines are joined without newlines, so the body becomes one string for the JSON
            // parser.
            while((line = reader.readLine()) != null){
                // A line that is exactly "// [" becomes "[", so the JSON can start with an array
                // bracket.
                if (line.equals("// [") == true) {
                  line = line.replaceAll("//","").trim();
                }
                response.append(line);
            }   

            in.close();
            reader.close();                
        }
        finally {
            connection.disconnect();
        }
    }
    catch(UnsupportedEncodingException uee){
        // This XML error text is not JSON, so the parse below fails and the method returns null.
        response.append("<results status=\"error\"><msg>Can't connect to server</msg></results>");
    }
    catch(MalformedURLException mue){
        response.append("<results status=\"error\"><msg>Can't connect to server</msg></results>");
    }
    catch(IOException ioe){
        response.append("<results status=\"error\"><msg>Can't connect to server</msg></results>");
    }

    try {
      jsonProfile = new JSONObject(response.toString());
    } catch (JSONException e) {
        e.printStackTrace();
    }
    
    return jsonProfile;
  }
  
  /**
   * Walks from the root to its first child, then to that node's fourth child node (whitespace text
   * nodes count), and returns its "data" attribute; a missing step at any point leaves "".
   */
  public static String strResults(Document doc) {

    Node nod=doc.getDocumentElement();
    String response="";
    try{
        nod=nod.getFirstChild().getChildNodes().item(3);
        response=String.valueOf(nod.getAttributes().getNamedItem("data").getNodeValue());
    }catch(Exception e){}

  
    return response;
  }

  /**
   * getting quotes string value
   * @param item element
   * @param str string
   * @return element value
   */

  public static String getValue(Element item, String str) {
    // Returns "NOVALUE" for a null element, "" when no descendant has the tag, and otherwise the
    // text of the first matching descendant.
    String result = null; 
    if (item!= null) {
      NodeList n = item.getElementsByTagName(str);
      if (n.item(0)!=null) {
        result = QuoteFunctions.getElementValue(n.item(0));
      }
      else {
        result = "";
      }
    
    } else {
      result = "NOVALUE";
    }
  
    return result;
  }

}
