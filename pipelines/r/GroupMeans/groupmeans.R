# Stand-in advanced analysis plug-in shipped with the program (written for this project): per-gene
# means of the processed data per group of samples. The program runs it as `Rscript groupmeans.R
# <run folder>` from the run folder, where it wrote the CSV files and arguments.r (path.data,
# path.sampleannot, sample.annotation.id.column, sampleannot.variables, advanced.analysis.name,
# data.type, path.results.copy). Each annotation in sampleannot.variables gives one table: a row
# per gene, a column per value of the annotation with the mean over the samples having that value.
# Writes GroupMeans.html (the pipeline's reportFile) into the run folder and copies it to
# path.results.copy as "<analysis name>.html".

run.dir <- commandArgs(trailingOnly = TRUE)[1]
source(file.path(run.dir, "arguments.r"))
report.file <- file.path(run.dir, "GroupMeans.html")

data <- read.csv(path.data[basename(path.data) == "ProcessedData.csv"], check.names = FALSE,
                 stringsAsFactors = FALSE)
annotations <- read.csv(path.sampleannot, check.names = FALSE, colClasses = "character")
genes <- data[[1]]
values <- as.matrix(data[, -1, drop = FALSE])
rows <- match(colnames(values), annotations[[sample.annotation.id.column]])

html <- function(x) gsub("<", "&lt;", gsub("&", "&amp;", x))
out <- c(paste0("<html><head><meta charset=\"utf-8\"><title>", html(advanced.analysis.name), "</title></head><body>"),
         paste0("<h1>Group means: ", html(advanced.analysis.name), "</h1>"),
         paste0("<p>Data: ", html(data.type), ", ", length(genes), " genes, ", ncol(values), " samples.</p>"))
for (name in sampleannot.variables) {
  group <- annotations[[name]][rows]
  levels <- unique(group)
  means <- sapply(levels, function(level) rowMeans(values[, which(group == level), drop = FALSE]))
  means <- matrix(means, nrow = length(genes))
  out <- c(out, paste0("<h2>", html(name), "</h2>"), "<table border=\"1\">",
           paste0("<tr><th>", html(colnames(data)[1]), "</th>",
                  paste0("<th>", html(levels), " (n=", table(group)[levels], ")</th>", collapse = ""), "</tr>"),
           paste0("<tr><td>", html(genes), "</td>",
                  apply(means, 1, function(row) paste0("<td>", sprintf("%.2f", row), "</td>", collapse = "")), "</tr>"),
           "</table>")
}
writeLines(c(out, "</body></html>"), report.file)

invisible(file.copy(report.file, file.path(path.results.copy, paste0(advanced.analysis.name, ".html")), overwrite = TRUE))
