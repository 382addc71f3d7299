/*
 * Stand-in for the enterprise service bus face check (service 600120004, reached through the ESB
 * client com.dcfs.client.ESBClient, whose stand-in posts the request XML to esb.url) and for the
 * OA page that answers a user's identity-card number (zlyh/selectsfz.jsp?userid=).
 * People are registered first: POST /esb/faces?userid=&idNo=&name= with the face image as body.
 * POST /esb/service takes the XML request (BODY: FileBase64Cd, UsrId/IdCrdNo, UsrNm) and compares
 * the sent image with the registered one of that identity number (both scaled to 32x32 grey; score
 * = 100 * (1 - meanAbsDiff / 64)); it answers RetnCd 000000 when the name matches and the score is
 * at least 80, else an error code and RetnMsg, with FaceScor.
 * GET /esb/oa/zlyh/selectsfz.jsp?userid= answers {"certificatenum": idNo} (an OA base URL of
 * http://127.0.0.1:port/esb/oa/ points the web app here).
 */
package outside;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class EsbFaceHandler implements HttpHandler {

    public static final String CONTEXT = "/esb/";

    private static final int SIZE = 32;

    /** idNo -> {name, grey pixels} */
    private final Map<String, Object[]> people = new ConcurrentHashMap<>();
    /** userid -> idNo */
    private final Map<String, String> idNos = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = OutsideServers.query(ex);
        if (path.equals("/esb/faces")) {
            int[] grey = grey(ex.getRequestBody().readAllBytes());
            if (grey == null) {
                OutsideServers.json(ex, 400, "{\"error\":\"image\"}");
                return;
            }
            people.put(q.get("idNo"), new Object[] {q.get("name"), grey});
            idNos.put(q.get("userid"), q.get("idNo"));
            OutsideServers.json(ex, 200, "{\"ok\":true}");
        } else if (path.endsWith("/zlyh/selectsfz.jsp")) {
            String idNo = idNos.get(q.getOrDefault("userid", ""));
            OutsideServers.json(ex, 200, idNo == null ? "{}" : "{\"certificatenum\":\"" + idNo + "\"}");
        } else if (path.equals("/esb/service")) {
            String xml = OutsideServers.body(ex);
            String idNo = tag(xml, "IdCrdNo");
            Object[] person = idNo == null ? null : people.get(idNo);
            String code;
            String msg;
            long score = 0;
            int[] sent = grey(Base64.getMimeDecoder().decode(tag(xml, "FileBase64Cd") == null ? "" : tag(xml, "FileBase64Cd")));
            if (person == null) {
                code = "100404";
                msg = "证件号未登记人脸";
            } else if (sent == null) {
                code = "100400";
                msg = "图片无法识别";
            } else {
                score = score((int[]) person[1], sent);
                if (!String.valueOf(person[0]).equals(tag(xml, "UsrNm"))) {
                    code = "100401";
                    msg = "姓名与证件号不符";
                } else if (score < 80) {
                    code = "100402";
                    msg = "人脸比对不通过";
                } else {
                    code = "000000";
                    msg = "交易成功";
                }
            }
            String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><service><SYS_HEAD><RetnCd>" + code + "</RetnCd><RetnMsg>" + msg
                    + "</RetnMsg></SYS_HEAD><BODY><FaceScor>" + score + "</FaceScor></BODY></service>";
            OutsideServers.send(ex, 200, "text/xml;charset=UTF-8", reply.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } else {
            OutsideServers.json(ex, 404, "{}");
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static int[] grey(byte[] data) throws IOException {
        BufferedImage img = data.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) {
            return null;
        }
        BufferedImage small = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = small.createGraphics();
        g.drawImage(img, 0, 0, SIZE, SIZE, null);
        g.dispose();
        int[] px = new int[SIZE * SIZE];
        small.getRaster().getPixels(0, 0, SIZE, SIZE, px);
        return px;
    }

    private static long score(int[] a, int[] b) {
        double diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff += Math.abs(a[i] - b[i]);
        }
        return Math.max(0, Math.round(100 * (1 - diff / a.length / 64)));
    }
}
