/*
 * Carries one search request, which the client posts as JSON: the search type, the organism, the
 * query and an optional genome build.
 */
package com.lorrivik.ndesign.webservice.client;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SearchTermRequest {

	public SearchTermType searchTermType;
	public OrganismType organismType;
	public String searchQuery;
	public String genomeBuild;
	
	/**
	 * JAXB binding needs this no-argument constructor.
	 */
	public SearchTermRequest(){
		
	}

	public SearchTermRequest(SearchTermType searchTermType,
			OrganismType organismType, String searchQuery, String genomeBuild) {
		super();
		this.searchTermType = searchTermType;
		this.organismType = organismType;
		this.searchQuery = searchQuery;
		this.genomeBuild = genomeBuild;
	}
	
	/**
	 * Leaves genomeBuild null, for requests that name no build.
	 */
	public SearchTermRequest(SearchTermType searchTermType,
			OrganismType organismType, String searchQuery) {
		super();
		this.searchTermType = searchTermType;
		this.organismType = organismType;
		this.searchQuery = searchQuery;
	}
}
