/*
 * Checks UrlUtil's URL helpers without an Android runtime. appendParams adds "?" or "&" as the URL
 * needs, reuses a bare trailing "?", puts the query before a "#" fragment, and returns the URL
 * unchanged for empty params. encode form-encodes a value, turning a space into "+",
 * percent-encoding reserved characters and the UTF-8 bytes of a non-ASCII character, and turns
 * null into "".
 */
package sdk.plugin.impl.core.base.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlUtilTest {
    @Test
    public void appendParamsJoinsTheQueryToTheUrl() {
        assertEquals("https://h.example/menu?a=1", UrlUtil.appendParams("https://h.example/menu", "a=1"));
        assertEquals("https://h.example/menu?x=0&a=1", UrlUtil.appendParams("https://h.example/menu?x=0", "a=1"));
        assertEquals("https://h.example/menu?a=1", UrlUtil.appendParams("https://h.example/menu?", "a=1"));
        assertEquals("https://h.example/menu?x=0&a=1#tab", UrlUtil.appendParams("https://h.example/menu?x=0#tab", "a=1"));
        assertEquals("https://h.example/menu", UrlUtil.appendParams("https://h.example/menu", ""));
    }

    @Test
    public void encodeEscapesQueryValuesAndToleratesNull() {
        assertEquals("a+b%26c%3D%E5%A5%BD", UrlUtil.encode("a b&c=好"));
        assertEquals("", UrlUtil.encode(null));
    }
}
