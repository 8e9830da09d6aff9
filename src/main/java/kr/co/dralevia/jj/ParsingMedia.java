/*
 * Downloads an XML document from a URL and turns each <local> element into a DataCenter, with a
 * mode string deciding which attributes are read. parsingData runs synchronously on the caller's
 * thread and walks pull-parser events until the end of the document. The nine string fields act as
 * a scratch record: each local tag fills some of them, then they are copied into a new DataCenter
 * that is appended to xmlCon, which the method returns.
 */
package kr.co.dralevia.jj;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class ParsingMedia {
	private DataCenter dataCenter;
	private ArrayList<DataCenter> xmlCon = new ArrayList<DataCenter>();
	/**
	 * Values from the most recent local tag; they live on the instance, so a mode that reads fewer
	 * attributes passes the rest on unchanged.
	 */
	private String no = "", title = "", date = "", image = "";
	private String link = "", link2 = "", type = "", nnew = "", pw = "";

	// urls[0] : XML 주소, urls[1] : 파싱 종류
	protected ArrayList<DataCenter> parsingData(String... urls) {
		InputStream in = null;
		try{
			// urls must hold at least two entries, the document address and the mode; an index
			// error would be caught below like any other failure.
			URL url = new URL(urls[0]);

			// XML pull 파서 생성
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			in = url.openStream();
			// Decodes the stream as EUC-KR instead of detecting the encoding.
			parser.setInput(in, "euc-kr");

			// XML 파싱할 것인지 체크
			boolean bTagPass = false;

			// parser의 현재 타입(event type)이 문서의 끝(END_DOCUMENT)이 아닐 동안 반복
			while(parser.getEventType() != XmlPullParser.END_DOCUMENT){
				// 현재 parser 상태에 따라서 분기
				switch(parser.getEventType()){
				case XmlPullParser.START_TAG:
					// 시작 태그가 나온 경우 분기
					if(parser.getName().equals("local")){
						// 파싱한 path 명에 따라서 값 저장
						if(urls[1].equals("version")) {
							// Version mode stores server attributes in unrelated field slots, e.g.
							// android lands in no and update in pw; getAttributeValue yields null
							// for any attribute the tag lacks.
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
							// Login mode reads only return; the other eight fields keep their
							// current values, which are empty strings on a fresh instance.
							no = parser.getAttributeValue(null, "return");
						} else if(urls[1].equals("cate")) {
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

		} catch (Exception e) {
			// A bad URL, a network error or malformed XML is only logged, and the records gathered
			// before the failure are still returned.
			e.printStackTrace();
		} finally {
			// A failure while closing is ignored so that it cannot hide the result.
			if (in != null) try { in.close(); } catch (IOException e) { }
		}

		return xmlCon;
	}
}
