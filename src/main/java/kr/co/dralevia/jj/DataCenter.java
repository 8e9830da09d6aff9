package kr.co.dralevia.jj;

/**
 * One parsed "local" element. The fields keep the names of the media mode; the other modes reuse
 * them for their own attributes (see ParsingXML).
 */
public class DataCenter {
    private String no, title, date, image, link, link2, type, nnew, pw;

    public DataCenter(String no, String title, String date, String image, String link,
                      String link2, String type, String nnew, String pw) {
        this.no = no;
        this.title = title;
        this.date = date;
        this.image = image;
        this.link = link;
        this.link2 = link2;
        this.type = type;
        this.nnew = nnew;
        this.pw = pw;
    }

    public String getNo() { return no; }
    public String getTitle() { return title; }
    public String getDate() { return date; }
    public String getImage() { return image; }
    public String getLink() { return link; }
    public String getLink2() { return link2; }
    public String getType() { return type; }
    public String getNnew() { return nnew; }
    public String getPw() { return pw; }
}
