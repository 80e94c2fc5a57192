/*
 * Sends search requests to a REST service and maps the JSON reply to a result object. The base
 * address is read once, at class load, from the ndesign.properties classpath resource, and each
 * call appends an endpoint name to it. Every failure, including a non-200 status, returns a
 * response holding only an error message instead of throwing.
 */
package com.lorrivik.ndesign.webservice.client;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.util.Properties;

import javax.ws.rs.core.MediaType;

public class SearchTermClient {

    /**
     * Set by the static block below and left unset if reading the properties throws an
     * IOException.
     */
    public static String REST_URL;

    static{
        try{
            Properties props = new Properties();
            props.load(SearchTermClient.class.getResourceAsStream("/ndesign.properties"));
            REST_URL = (String)props.get("REST_URL");
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    private static final String SEARCH_BY_SEARCH_TERMS = "searchBySearchTerms";

    /**
     * Posts the search request as JSON to the search service.
     * @param searchTermRequest the search type, organism and query to send
     * @return the service's result, or a response carrying only an error message if the call fails
     */
    public static SearchTermResultResponse searchBySearchTerms(SearchTermRequest searchTermRequest) {
        return getResponse(SEARCH_BY_SEARCH_TERMS, searchTermRequest);
    }

    private static SearchTermResultResponse getResponse(String url, SearchTermRequest searchTermRequest){
        Client client = Client.create();

        // No separator is added here, so the configured base must already end with one.
        String restUrl = REST_URL + url;

        WebResource webResource = client.resource(restUrl);
        try {
            ClientResponse response = webResource.accept(
                    new MediaType[] { MediaType.APPLICATION_JSON_TYPE })
                    .type(MediaType.APPLICATION_JSON_TYPE)
                    .post(ClientResponse.class, searchTermRequest);

            // The exception is thrown here so that the catch below turns a bad status into the
            // same error response as a network failure.
            if (response.getStatus() != 200) {
                throw new RuntimeException("Failed : HTTP error code : "
                        + response.getStatus());
            }

            return response.getEntity(SearchTermResultResponse.class);
        } catch(Exception e){
            e.printStackTrace();
            return new SearchTermResultResponse("Please make sure you have an available internet connection.");
        }
    }

}
