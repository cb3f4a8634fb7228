/*
 * Fetches a week of economic calendar events as JSON over HTTP and turns each array element into a
 * CalObject. getCalData builds the query from a start date, sends one GET with a Referer header,
 * reads the whole body into a string, then copies each element's fields onto a new CalObject,
 * putting "---" where a value is null. The parameter list and result list are reset at the start
 * of each call, so results never carry over between calls. parseCSVLine is a separate static
 * helper that splits quoted comma-separated lines.
 */
package com.alsabex.calendar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSVReader {

	InputStream input;
	ArrayList<CalObject> calObjArr = new ArrayList<CalObject>();
	HttpURLConnection connection = null;
	HttpResponse response = null;
	
	List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

	/**
	 * Splits only at commas with an even number of double quotes after them, then strips every
	 * quote from each token. For a,"b,c",d the middle comma has one quote after it and is kept,
	 * giving the tokens a, b,c and d.
	 */
	public static String[] parseCSVLine(String csvLine) {
		// Split on commas that are not inside double quotes
		String regex = ",(?=([^\"]*\"[^\"]*\")*(?![^\"]*\"))";
		Pattern pattern = Pattern.compile(regex);

		String[] tokens = pattern.split(csvLine);
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = tokens[i].replace("\"", "");
		}

		return tokens;
	}

	/**
	 * Returns the events from the start date through six days later. On a network, read or JSON
	 * failure it prints the stack trace and returns whatever entries were added before the
	 * failure, possibly none.
	 */
	public ArrayList<CalObject> getCalData(String startDate) {
		HttpClient client = new DefaultHttpClient();
		// Each call sends only its own parameters and returns only its own events.
		urlParameters.clear();
		calObjArr = new ArrayList<CalObject>();
		
		DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		
		// Dashes are removed so a yyyy-MM-dd date fits the yyyyMMdd pattern used for parsing and
		// for the start parameter. If parsing still fails, today keeps the current time, so the
		// end date is counted from now.
		startDate = startDate.replaceAll("-", "");
		Calendar today = Calendar.getInstance();
		try {
			today.setTime(sdf.parse(startDate));
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		//Calculate the end date
		today.add(Calendar.DATE, 6);
		// Adding six days and formatting with the same pattern gives an inclusive seven-day range.
		String endDate = sdf.format(today.getTime());
		
		//param details
		urlParameters.add(new BasicNameValuePair("f", "json"));
		urlParameters.add(new BasicNameValuePair("view", "day"));
		urlParameters.add(new BasicNameValuePair("start", startDate));
		urlParameters.add(new BasicNameValuePair("end", endDate));
		urlParameters.add(new BasicNameValuePair("timezone", "UTC"));
		urlParameters.add(new BasicNameValuePair("countrycode", "AU,CA,CN,EMU,FR,DE,GR,IT,JP,NZ,PT,ES,CH,UK,US"));
		urlParameters.add(new BasicNameValuePair("culture", "en-US"));
		
		String param = URLEncodedUtils.format(urlParameters, "utf-8");

		//build get request with parameters
		HttpGet getRequest = new HttpGet("https://calendar.fxstreet.com/eventdate/?" + param);
		getRequest.setHeader("Referer","https://www.fxstreet.com/economic-calendar/");
		
		try {
			response = client.execute(getRequest);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
			BufferedReader reader = null;
			try {
				 // The whole body is collected first because JSONArray needs the complete text.
				 // Each line gets its newline back.
				 reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				 StringBuilder builder = new StringBuilder();
				 String line = null;
				
				 while ((line = reader.readLine()) != null)
				 {
				  	 builder.append(line + "\n");  
				 }
				
				 String res = builder.toString();			
				
				 JSONArray array = new JSONArray(res);
				 CalObject calObj;
				 for(int i=0; i<array.length(); i++) {
					 
					calObj = new CalObject();
					
					JSONObject subObject = array.getJSONObject(i);
					//DateTime
					calObj.setDate(subObject.getString("DateTime"));
					

					// A DateStr without a time is kept whole as the date. Otherwise it is read as
					// a date and a time separated by a single space.
					if (subObject.getJSONObject("DateTime").getString("DateStr").split(" ").length < 2) {  

						calObj.setDate(subObject.getJSONObject("DateTime").getString("DateStr"));

					} else {
						
						calObj.setDate(subObject.getJSONObject("DateTime").getString("DateStr").split(" ")[0]);
						// Only the first two space-separated parts are used, so any text after a
						// second space is dropped.
						calObj.setTime(subObject.getJSONObject("DateTime").getString("DateStr").split(" ")[1]);

					}
					
					//Name
					calObj.setEvent(subObject.getString("Name"));
					
					//Country
					calObj.setCountry(subObject.getString("Country").toLowerCase(Locale.ENGLISH));
					
					//Importance
					calObj.setImportance(subObject.getString("Volatility"));
					
					// isNull is true for a missing key as well as for a JSON null, so an absent
					// Actual, Consensus or Previous value also shows as "---".
					if(subObject.isNull("Actual")){
						calObj.setActual("---");
						
					}else{
						calObj.setActual(subObject.getString("Actual"));
					}
					
					if(subObject.isNull("Consensus")){
						calObj.setForecast("---");
					}else{
						calObj.setForecast(subObject.getString("Consensus"));
					}
					
					if(subObject.isNull("Previous")){
						calObj.setPrev("---");
					}else{
						calObj.setPrev(subObject.getString("Previous"));
					}
					

					calObjArr.add(calObj);
					
				}

			
			} catch (IOException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (connection != null)
					connection.disconnect();
				// Releases the client created for this call; the next call makes a new one.
				client.getConnectionManager().shutdown();
			}

		return calObjArr;
	}
		
        
	
}
