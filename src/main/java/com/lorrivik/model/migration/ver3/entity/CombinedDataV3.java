/*
 * Maps a row of the combined_data table: text columns hold a name and several file paths of up to
 * 4000 characters each, with a one-to-one link to a ConditionV3 and a many-to-one link to an
 * ExperimentV3.
 */
package com.lorrivik.model.migration.ver3.entity;

import com.lorrivik.model.QCFlag;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "combined_data")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CombinedDataV3 extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue
    private long id;
    @Column(name = "combined_data_name", length = 4000)
    private String combinedDataName;
    @Column(name = "probe_comb_file_path", length = 4000)
    private String probeCombFilePath;
    @Column(name = "gene_comb_file_path", length = 4000)
    private String geneCombFilePath;
    @Column(name = "stdev_file_path", length = 4000)
    private String stDevFilePath;
    @Column(name = "gene_stdev_file_path", length = 4000)
    private String geneStdDevFilePath;
    @OneToOne
    private ConditionV3 condition;
    @ManyToOne
    private ExperimentV3 experiment;
    @Column(name = "qc_flag")
    private QCFlag qcFlag = QCFlag.NO;
}
