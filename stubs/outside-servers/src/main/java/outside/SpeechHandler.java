/*
 * Plain speech-service stand-in for the web app's voice to text (/emp/api/msg/audioToText): speech
 * recognition is not rebuilt. POST /speech/recognize with the audio file as the body; it decodes the
 * audio through javax.sound (WAV, AU, AIFF) and answers {"text":"语音时长<seconds>秒"} from the decoded
 * frames; audio it can't decode gets HTTP 400 {"error":"audio not decodable: <reason>"}.
 * Point the setting emobile.voiceToTextUrl at http://127.0.0.1:<port>/speech/recognize.
 */
package outside;

import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class SpeechHandler implements HttpHandler {

    public static final String CONTEXT = "/speech";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JSONObject out = new JSONObject();
        if (!ex.getRequestURI().getPath().equals(CONTEXT + "/recognize")) {
            out.put("error", "unknown api");
            OutsideServers.json(ex, 404, out.toJSONString());
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(new ByteArrayInputStream(body)))) {
            AudioFormat format = in.getFormat();
            double seconds = in.readAllBytes().length / (double) format.getFrameSize() / format.getFrameRate();
            out.put("text", String.format("语音时长%.1f秒", seconds));
            OutsideServers.json(ex, 200, out.toJSONString());
        } catch (UnsupportedAudioFileException e) {
            out.put("error", "audio not decodable: " + e.getMessage());
            OutsideServers.json(ex, 400, out.toJSONString());
        }
    }
}
