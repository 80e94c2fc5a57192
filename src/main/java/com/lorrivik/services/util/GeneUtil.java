/*
 * Returns the gene with the given accession number, creating and saving a new one through the DAO
 * when the lookup finds none.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Gene;

public class GeneUtil {

    public static Gene findOrCreate(GenericDao<Gene> geneDao, String accessionValue) {
        Object geneObj = geneDao.findByProperty("accessionNumber", accessionValue);
        Gene gene;
        if (geneObj == null) {
            gene = new Gene();
            gene.setAccessionNumber(accessionValue);
            geneDao.saveOrUpdate(gene);
        } else {
            gene = (Gene) geneObj;
        }
        return gene;
    }

}
