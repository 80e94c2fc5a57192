/*
 * Starts a local stub HTTP server on the port of the client's REST URL, asks findTerms for one
 * known and one unknown gene symbol, and checks how the response splits them. A second test makes
 * the same call with no server listening and expects an error message with null results.
 */
package com.lorrivik.ndesign.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrivik.ndesign.stub.GeneSearchServer;
import com.lorrivik.ndesign.webservice.client.OrganismType;
import com.lorrivik.ndesign.webservice.client.SearchTermClient;
import com.lorrivik.ndesign.webservice.client.SearchTermResultResponse;
import com.lorrivik.ndesign.webservice.client.SearchTermType;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.Test;

class SearchTermServiceTest {

    @Test
    void searchReportsFoundAndNotFoundTerms() throws Exception {
        // The port is read from SearchTermClient.REST_URL so that the service's requests reach
        // this stub.
        HttpServer server = GeneSearchServer.start(URI.create(SearchTermClient.REST_URL).getPort());
        try {
            SearchTermResultResponse response = new SearchTermService().findTerms(
                    List.of("GAPDH", "NOTAGENE1"), OrganismType.HUMAN, SearchTermType.GENE_SEARCH_GENE_SYMBOL);

            assertNull(response.errorMessage);
            assertEquals(List.of("GAPDH"), response.foundTerms);
            assertEquals(List.of("NOTAGENE1"), response.notFoundTerms);
            assertEquals(List.of("GAPDH"), response.genesFound);
            assertTrue(response.searchResultLink.startsWith("http://localhost:"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails, so the no-server
            // test cannot reach a leftover server.
            server.stop(0);
        }
    }

    @Test
    void noServerGivesErrorMessage() {
        // Nothing listens on the client's port here, so the request fails.
        SearchTermResultResponse response = new SearchTermService().findTerms(
                List.of("GAPDH"), OrganismType.HUMAN, SearchTermType.GENE_SEARCH_GENE_SYMBOL);

        assertEquals("Please make sure you have an available internet connection.", response.errorMessage);
        assertNull(response.foundTerms);
        assertNull(response.searchResultLink);
    }
}
