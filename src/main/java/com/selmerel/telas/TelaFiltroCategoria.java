package com.selmerel.telas;

/**
 * Partners of a coupon category: TelaCategoriaParceiros reading cupons_categorias/<catId>.
 */
public class TelaFiltroCategoria extends TelaCategoriaParceiros {

    @Override
    protected String node() {
        return "cupons_categorias";
    }
}
