/*
 * JPA entity mapped to the codeset_set table. It groups CodesetRecords of one Codeset into an
 * indexed set. The link runs through the samples_to_records join table, and the named query loads
 * a pattern together with its records by id in a single query.
 */
package com.lorrivik.model.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "codeset_set")
@NamedQueries(@NamedQuery(name = "fetchSamplePatternById",
    query = "from CodesetSamplePattern ls left join fetch ls.codesetRecords where ls.id = :sampleId"))
public class CodesetSamplePattern extends com.lorrivik.model.Entity {

  @Id
  @GeneratedValue
  private long id;

  @ManyToOne
  private Codeset codeset;

  /**
   * Both join columns are non-null, and each join row ties one pattern to one record. The list
   * starts out empty, so getCodesetRecords returns null only if null was passed to the setter.
   */
  @ManyToMany
  @JoinTable(name = "samples_to_records", 
  joinColumns = @JoinColumn(name = "sample_id", referencedColumnName = "id", 
          nullable = false), 
  inverseJoinColumns = @JoinColumn(name = "record_id", referencedColumnName = "id", nullable = false))
  private List<CodesetRecord> codesetRecords = new ArrayList<CodesetRecord>();

  @Column(name = "set_index", length = 4000)
  private int setIndex;

  @Override
  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public List<CodesetRecord> getCodesetRecords() {
    return codesetRecords;
  }

  public void setCodesetRecords(List<CodesetRecord> codesetRecords) {
    this.codesetRecords = codesetRecords;
  }

  public int getSetIndex() {
    return setIndex;
  }

  public void setSetIndex(int setIndex) {
    this.setIndex = setIndex;
  }

  public Codeset getCodeset() {
    return codeset;
  }

  public void setCodeset(Codeset codeset) {
    this.codeset = codeset;
  }
}
