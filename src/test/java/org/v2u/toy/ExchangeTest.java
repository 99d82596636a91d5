/*
 * Runs Example's server on a free port and checks over real HTTP that a GET query is decoded into
 * a User and echoed as JSON with the JSON content type. It also checks that invalid POST bodies
 * come back as a JSON string holding the error.
 */
package org.v2u.toy;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;

import org.junit.Test;

public class ExchangeTest {
  @Test
  public void answersBeanOrItsErrors() throws Exception {
    var server = Example.start(0);
    var url = "http://localhost:" + server.getAddress().getPort() + "/user";
    var client = HttpClient.newHttpClient();
    try {
      // %20 checks that query values are URL-decoded, and age turns from text into the number 3.
      var get = HttpRequest.newBuilder(URI.create(url + "?name=Ann%20Lee&age=3")).build();
      var answer = client.send(get, BodyHandlers.ofString());
      assertEquals("{\"name\":\"Ann Lee\",\"age\":3}", answer.body());
      assertEquals("application/json", answer.headers().firstValue("Content-Type").get());
      // Each row is a POST body and its expected reply: a constraint error is prefixed with the
      // field name, while the reserved name returns validate's own message.
      for (var c : new String[][] {
          {"{\"name\":\"Bo\",\"age\":-1}", "\"age:must be greater than or equal to 0\""},
          {"{\"name\":\"root\"}", "\"name root is reserved\""}}) {
        var post = HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString(c[0])).build();
        assertEquals(c[1], client.send(post, BodyHandlers.ofString()).body());
      }
    } finally {
      // stop(0) frees the port without waiting, even when an assertion fails.
      server.stop(0);
    }
  }
}
