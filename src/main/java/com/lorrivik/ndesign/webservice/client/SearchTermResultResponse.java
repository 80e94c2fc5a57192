/*
 * Holds the search service's reply, which the client fills from JSON. A successful reply has a
 * result link and lists of searched terms, found terms, not-found terms and genes found. A failed
 * call has only an error message.
 */
package com.lorrivik.ndesign.webservice.client;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SearchTermResultResponse {

	public String searchResultLink;
	public List<String> searchedTerms;
	public List<String> foundTerms, notFoundTerms, genesFound;
	public String errorMessage;

	public SearchTermResultResponse(String searchResultLink,
			List<String> searchedTerms, List<String> foundTerms,
			List<String> notFoundTerms, List<String> genesFound) {
		super();
		this.searchResultLink = searchResultLink;
		this.searchedTerms = searchedTerms;
		this.foundTerms = foundTerms;
		this.notFoundTerms = notFoundTerms;
		this.genesFound = genesFound;
	}

	public SearchTermResultResponse() {
	}

	/**
	 * In this failure form every other field stays null, so callers can check errorMessage first.
	 */
	public SearchTermResultResponse(String errorMesssage) {
		this.errorMessage = errorMesssage;
	}

	@Override
	public String toString() {
		return "SearchTermResultResponse{" + "searchResultLink='"
				+ searchResultLink + '\'' + ", searchedTerms="
				+ searchedTerms + ", foundTerms=" + foundTerms
				+ ", notFoundTerms=" + notFoundTerms + ", genesFound="
				+ genesFound + ", errorMessage='" + errorMessage + '\'' + '}';
	}
}
