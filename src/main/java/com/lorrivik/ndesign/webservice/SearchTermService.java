package com.lorrivik.ndesign.webservice;

import com.lorrivik.ndesign.webservice.client.OrganismType;
import com.lorrivik.ndesign.webservice.client.SearchTermClient;
import com.lorrivik.ndesign.webservice.client.SearchTermRequest;
import com.lorrivik.ndesign.webservice.client.SearchTermResultResponse;
import com.lorrivik.ndesign.webservice.client.SearchTermType;

import java.util.List;

/**
 * Looks up a list of terms with the gene-search web service.
 */
public class SearchTermService {

    /**
     * Sends the terms, comma-separated, as one search query of the given type for the organism.
     * @return the service's result, or a response carrying only an error message if the call fails
     */
    public SearchTermResultResponse findTerms(List<String> terms, OrganismType organismType,
            SearchTermType searchTermType) {
        // An empty list sends an empty query, a null element becomes the text "null" and a null
        // list throws NullPointerException. A term containing a comma looks the same as two terms.
        return SearchTermClient.searchBySearchTerms(
                new SearchTermRequest(searchTermType, organismType, String.join(",", terms)));
    }
}
