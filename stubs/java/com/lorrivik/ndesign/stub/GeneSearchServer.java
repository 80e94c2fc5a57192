// Stand-in for the gene-search web service that SearchTermClient calls (it can't be had): a small
// HTTP server on this machine, on the JDK's built-in HttpServer, that answers POST
// <REST_URL>searchBySearchTerms from the gene list shipped beside it (genes.tsv), and serves the
// result link it hands out as a plain HTML page. Start: GeneSearchServer PORT
package com.lorrivik.ndesign.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GeneSearchServer {

    public static final String BASE_PATH = "/ndesign/";

    private static final List<String> SEARCH_TERM_TYPES = Arrays.asList("GENE_SEARCH_NSID",
            "GENE_SEARCH_REF_SEQ_ACCESSION", "GENE_SEARCH_ENSEMBL_ACCESSION", "GENE_SEARCH_GENE_SYMBOL",
            "GENE_SEARCH_GENE_SYMBOL_AND_SYNONYMS");

    private static final Gson GSON = new Gson();

    private final List<String[]> genes = new ArrayList<>();

    static class Request {
        String searchTermType, organismType, searchQuery;
    }

    static class Response {
        String searchResultLink, errorMessage;
        List<String> searchedTerms, foundTerms = new ArrayList<>(), notFoundTerms = new ArrayList<>();
        Set<String> genesFound = new LinkedHashSet<>();
    }

    public GeneSearchServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                GeneSearchServer.class.getResourceAsStream("genes.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.isBlank()) {
                    genes.add(line.split("\t"));
                }
            }
        }
    }

    public static HttpServer start(int port) throws IOException {
        GeneSearchServer service = new GeneSearchServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(BASE_PATH + "searchBySearchTerms", service::searchBySearchTerms);
        server.createContext(BASE_PATH + "result", GeneSearchServer::result);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("Gene-search stand-in listening on http://localhost:" + port + BASE_PATH);
    }

    private Response search(Request request, String host) {
        Response response = new Response();
        response.searchedTerms = Arrays.asList(request.searchQuery.trim().split("[,;\\s]+"));
        for (String term : response.searchedTerms) {
            boolean found = false;
            for (String[] gene : genes) {
                if (gene[0].equals(request.organismType)
                        && values(gene, request.searchTermType).stream().anyMatch(v -> matches(term, v))) {
                    response.genesFound.add(gene[1]);
                    found = true;
                }
            }
            (found ? response.foundTerms : response.notFoundTerms).add(term);
        }
        if (response.genesFound.isEmpty()) {
            response.errorMessage = "None of the search terms were found.";
        } else {
            response.searchResultLink = "http://" + host + BASE_PATH + "result?organism="
                    + request.organismType + "&genes="
                    + URLEncoder.encode(String.join(",", response.genesFound), StandardCharsets.UTF_8);
        }
        return response;
    }

    // The values of a gene (a line of genes.tsv) that a search of the given type looks at.
    private static List<String> values(String[] gene, String searchTermType) {
        switch (searchTermType) {
            case "GENE_SEARCH_NSID": return List.of(gene[2]);
            case "GENE_SEARCH_REF_SEQ_ACCESSION": return List.of(gene[3]);
            case "GENE_SEARCH_ENSEMBL_ACCESSION": return List.of(gene[4]);
            case "GENE_SEARCH_GENE_SYMBOL": return List.of(gene[1]);
            default: return Arrays.asList((gene[1] + "," + gene[5]).split(","));
        }
    }

    // Accessions match without their version suffix (NM_002046.7 finds NM_002046).
    private static boolean matches(String term, String value) {
        return term.replaceFirst("^(N[MR]_\\d+|ENS\\w+)\\.\\d+$", "$1").equalsIgnoreCase(value);
    }

    private void searchBySearchTerms(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only");
            return;
        }
        Request request;
        try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = GSON.fromJson(in, Request.class);
        }
        if (request == null || request.searchQuery == null || !SEARCH_TERM_TYPES.contains(request.searchTermType)) {
            send(exchange, 400, "text/plain", "searchTermType and searchQuery are required");
            return;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        send(exchange, 200, "application/json", GSON.toJson(search(request, host)));
    }

    private static void result(HttpExchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h1>Gene search result</h1><ul>");
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                String value = URLDecoder.decode(kv[1], StandardCharsets.UTF_8)
                        .replace("&", "&amp;").replace("<", "&lt;");
                html.append("<li>").append(kv[0]).append(": ").append(value).append("</li>");
            }
        }
        send(exchange, 200, "text/html", html.append("</ul></body></html>").toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
