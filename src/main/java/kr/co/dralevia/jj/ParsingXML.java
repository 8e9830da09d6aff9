/*
 * Performs the same EUC-KR XML download and <local>-tag parsing as a synchronous parser, but
 * inside an AsyncTask, so the network work runs in doInBackground on a background thread. execute
 * takes two strings: the document URL and a mode of version, login, cate or media. The mode
 * decides which attributes fill the nine scratch fields before each DataCenter is appended to
 * xmlCon. The accumulated list is the task's result, and onPostExecute receives it on the UI
 * thread.
 */
package kr.co.dralevia.jj;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class ParsingXML extends AsyncTask<String, Void, ArrayList<DataCenter>> {
	private DataCenter dataCenter;
	private ArrayList<DataCenter> xmlCon = new ArrayList<DataCenter>();
	private String no = "", title = "", date = "", image = "";
	private String link = "", link2 = "", type = "", nnew = "", pw = "";

	// AsyncTask<name1, name2, name3>
	// name1 : XML 읽어오기 때 필요한 변수
	// name2 : 진행도를 나타내는 변수
	// name3 : 다 읽어왔을 때 변수

	protected Void doInBackground(URL... params) {
		return null;
	}

	// 데이터 읽는 작업
	@Override
	protected ArrayList<DataCenter> doInBackground(String... urls) {
		InputStream in = null;
		try{
			// urls[0] must be a well-formed URL; otherwise the exception is caught below and the
			// still-empty list is returned.
			URL url = new URL(urls[0]);

			// XML pull 파서 생성
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			in = url.openStream();
			// The encoding is forced to EUC-KR rather than taken from the document.
			parser.setInput(in, "euc-kr");

			// XML 파싱할 것인지 체크
			boolean bTagPass = false;

			// parser의 현재 타입(event type)이 문서의 끝(END_DOCUMENT)이 아닐 동안 반복
			while(parser.getEventType() != XmlPullParser.END_DOCUMENT){
				// 현재 parser 상태에 따라서 분기
				switch(parser.getEventType()){
				// Only start tags named local produce records; text, end tags and other elements
				// are stepped over by parser.next().
				case XmlPullParser.START_TAG:
					// 시작 태그가 나온 경우 분기
					if(parser.getName().equals("local")){
						// 파싱한 path 명에 따라서 값 저장
						if(urls[1].equals("version")) {
							// For version, the attributes android, android_app, function, data,
							// flow, enable, ok, message and update fill no through pw in that
							// order; absent attributes become null.
							no = parser.getAttributeValue(null, "android");
							title = parser.getAttributeValue(null, "android_app");
							date = parser.getAttributeValue(null, "function");
							image = parser.getAttributeValue(null, "data");
							link = parser.getAttributeValue(null, "flow");
							link2 = parser.getAttributeValue(null, "enable");
							type = parser.getAttributeValue(null, "ok");
							nnew = parser.getAttributeValue(null, "message");
							pw = parser.getAttributeValue(null, "update");
						} else if(urls[1].equals("login")) {
							no = parser.getAttributeValue(null, "return");
						} else if(urls[1].equals("cate")) {
							// Cate mode sets only no, title and pw; date, image, links, type and
							// nnew keep whatever they last held.
							no = parser.getAttributeValue(null, "no");
							title = parser.getAttributeValue(null, "title");
							pw = parser.getAttributeValue(null, "pw");
						} else if(urls[1].equals("media")) {
							no = parser.getAttributeValue(null, "no");
							title = parser.getAttributeValue(null, "title");
							date = parser.getAttributeValue(null, "date");
							image = parser.getAttributeValue(null, "image");
							link = parser.getAttributeValue(null, "link");
							link2 = parser.getAttributeValue(null, "link2");
							type = parser.getAttributeValue(null, "type");
							nnew = parser.getAttributeValue(null, "new");
						}
						// 값 저장
						dataCenter = new DataCenter(no, title, date, image, link, link2, type, nnew, pw);
						xmlCon.add(dataCenter);
						bTagPass = true;
					} 
					break;
				case XmlPullParser.TEXT:
					if(bTagPass){
						bTagPass = false;
					}
					break;
				}
				// 다음 이벤트로 이동
				parser.next();
			}

		} catch (XmlPullParserException e) {
			// Each catch only prints the trace and falls through to return the records parsed
			// before the error.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path; a close error is swallowed.
			if (in != null) try { in.close(); } catch (IOException e) { }
		}

		return xmlCon;
	}
	/**
	 * Receives the parsed list on the UI thread and does nothing with it.
	 */
	@Override
	protected void onPostExecute(ArrayList<DataCenter> result) {
	}
}
