package is.mp3player.tohaaljunayd;

/**
 * One track of the list: its title, verse count, raw audio resource, list duration ("mm:ss"),
 * translated name and picture.
 */
public class AudioData {

    private final String title;
    private final int ayat;
    private final int audio;
    private final String duration;
    private final String translation;
    private final int image;

    public AudioData(String title, int ayat, int audio, String duration, String translation, int image) {
        this.title = title;
        this.ayat = ayat;
        this.audio = audio;
        this.duration = duration;
        this.translation = translation;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getAyat() {
        return ayat;
    }

    public int getAudio() {
        return audio;
    }

    public String getDuration() {
        return duration;
    }

    public String getTranslation() {
        return translation;
    }

    public int getImage() {
        return image;
    }
}
