/*
 * Maps a row of the probe table to a JPA entity for one probe: its name, sequence, species and
 * gene names, and its genomic placement as strand, build, chromosome, and start and end positions.
 * A probe may point to one GeneV1 and is referenced by CodesetRecordV1 rows, which hold the link
 * to it. Two precompiled regular expressions for names with a pos_ or neg_ prefix are kept as
 * static constants shared by all instances.
 */
package com.lorrivik.model.migration.ver1.entity;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;


@Entity
@Table(name="probe")
public class ProbeV1 extends com.lorrivik.model.Entity
{
  /**
   * Matches the literal pos_ followed by one character of any kind except a line terminator,
   * captured as group 1; the neg_ form below works the same way. Both are compiled once into rPos
   * and rNeg when the class loads, so matching does not recompile them.
   */
  static final String patternPos = "pos_(.)";
  static final String patternNeg = "neg_(.)";
  static final Pattern rPos = Pattern.compile(patternPos);
  static final Pattern rNeg = Pattern.compile(patternNeg);
  private static final String NEG_ = "neg_";
  private static final String POS_ = "pos_";
  private static final String POS = "pos_";
  /**
   * Database-assigned identity that stays 0 on an unsaved probe.
   */
  @Id
  @GeneratedValue(strategy= GenerationType.IDENTITY)
  private long id;
  
  @Column(name="probe_name", length=4000)
  private String probeName;
  
  @Column(name="sequence", length=4000)
  private String sequence;
  
  @Column(name="species_name", length=4000)
  private String speciesName;
  
  @Column(name="gene_name", length=4000)
  private String geneName;
  
  @Column(name="genome_strand", length=4000)
  private String genomeStrand;
  
  @Column(name="genome_build", length=4000)
  private String genomeBuild;
  
  @Column(name="chromosome", length=4000)
  private String chromosome;
  
  /**
   * Primitive ints, so positions that were never set read as 0 rather than null.
   */
  @Column(name="start_pos")
  private int startPos;
  
  @Column(name="end_pos")
  private int endPos;
  
  @ManyToOne
  private GeneV1 gene;
  
  /**
   * Inverse side: CodesetRecordV1.probe holds the key, and this list is loaded only when first
   * accessed. Edits to this list alone are not persisted.
   */
  @OneToMany(mappedBy="probe", fetch=FetchType.LAZY) 
  private List<CodesetRecordV1> records = new ArrayList<CodesetRecordV1>();  
  public ProbeV1() {}
  
  
  @Override
  public long getId() {
    return id;
  }


  public String getProbeName() {
    return probeName;
  }


  public String getSequence() {
    return sequence;
  }


  public String getSpeciesName() {
    return speciesName;
  }


  public String getGeneName() {
    return geneName;
  }


  public String getGenomeStrand() {
    return genomeStrand;
  }


  public String getGenomeBuild() {
    return genomeBuild;
  }


  public String getChromosome() {
    return chromosome;
  }


  public int getStartPos() {
    return startPos;
  }


  public int getEndPos() {
    return endPos;
  }


  public GeneV1 getGene() {
    return gene;
  }


  public List<CodesetRecordV1> getRecords() {
    return records;
  }


  public void setId(long id) {
    this.id = id;
  }


  public void setProbeName(String probeName) {
    this.probeName = probeName;
  }


  public void setSequence(String sequence) {
    this.sequence = sequence;
  }


  public void setSpeciesName(String speciesName) {
    this.speciesName = speciesName;
  }


  public void setGeneName(String geneName) {
    this.geneName = geneName;
  }


  public void setGenomeStrand(String genomeStrand) {
    this.genomeStrand = genomeStrand;
  }


  public void setGenomeBuild(String genomeBuild) {
    this.genomeBuild = genomeBuild;
  }


  public void setChromosome(String chromosome) {
    this.chromosome = chromosome;
  }


  public void setStartPos(int startPos) {
    this.startPos = startPos;
  }


  public void setEndPos(int endPos) {
    this.endPos = endPos;
  }


  public void setGene(GeneV1 gene) {
    this.gene = gene;
  }


  public void setRecords(List<CodesetRecordV1> records) {
    this.records = records;
  }


  /**
   * Stores every argument as given, including the records list by reference; a null records
   * argument replaces the empty default list.
   */
  @ConstructorProperties({ "id", "probeName", "sequence", "speciesName", "geneName", "genomeStrand", "genomeBuild",
      "chromosome", "startPos", "endPos", "gene", "records" })
  public ProbeV1(long id, String probeName, String sequence, String speciesName, String geneName,
      String genomeStrand, String genomeBuild, String chromosome, int startPos, int endPos, GeneV1 gene,
      List<CodesetRecordV1> records)
  {
    super();
    this.id = id;
    this.probeName = probeName;
    this.sequence = sequence;
    this.speciesName = speciesName;
    this.geneName = geneName;
    this.genomeStrand = genomeStrand;
    this.genomeBuild = genomeBuild;
    this.chromosome = chromosome;
    this.startPos = startPos;
    this.endPos = endPos;
    this.gene = gene;
    this.records = records;
  }
}
