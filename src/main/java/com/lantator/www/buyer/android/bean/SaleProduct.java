package com.lantator.www.buyer.android.bean;

/**
 * 功能描述: 商品详细信息
 */

public class SaleProduct extends BaseModel {
    private Integer saleProductId; // 商品ID
    private Integer productId; // 产品的ID
    private String brandName; // 品牌名称
    private String saleProductImageUrl; // 商品的图片
    private String saleProductName; // 商品名
    private String saleProductSpec; // 规格
    /**
     * Prices are boxed Long and may be null. Which of retail, promotional and order price applies
     * is not decided here.
     */
    private Long retailPrice; // 市场价
    private Long promotionalPrice; // 促销价格
    private String productDetail; // 产品详细信息
    private Integer productStatus; // 产品状态代码(上架状态)
    private Integer stockNum; // 库存数量
    /**
     * Starts at 0 rather than null, so an unset cart count reads as zero. The other Integer fields
     * start null.
     */
    private Integer cartNum = 0; // 购物车数量
    private Integer limitCount; //限购数量
    private Long orderPrice; //订单价格

    // 扩展
    private boolean isCheck = true;

    /**
     * @param saleProductId 商品ID
     * @param cartNum       购物车数量
     * @param productName   商品名
     * @param orderPrice    订单价格
     * @param promotionalPrice 促销价格
     * @param retailPrice   零售价格
     */
    public SaleProduct(int saleProductId, int cartNum, String productName, Long orderPrice, Long promotionalPrice, Long retailPrice) {
        // Fills only the id, cart count, name and three prices. Every other field stays null and
        // isCheck stays true.
        this.saleProductId = saleProductId;
        this.cartNum = cartNum;
        this.saleProductName = productName;
        this.orderPrice = orderPrice;
        this.promotionalPrice = promotionalPrice;
        this.retailPrice = retailPrice;
    }

    /**
     *  获取最大购买数量
     *
     * @return
     */
    public Integer getLimitCount() {
        return limitCount;
    }

    /**
     * Leaves all fields at their defaults: cartNum 0, isCheck true, the rest null.
     */
    public SaleProduct() {
    }

    /**
     * 获取出售产品ID
     *
     * @return
     */
    public Integer getSaleProductId() {
        return saleProductId;
    }

    /**
     * 设置上架产品编号。
     *
     * @param saleProductId 上架产品编号
     */
    public void setSaleProductId(Integer saleProductId) {
        this.saleProductId = saleProductId;
    }

    /**
     * 获取产品的ID
     *
     * @return productId 产品的ID
     */
    public Integer getProductId() {
        return productId;
    }

    /**
     * 获取品牌名称
     *
     * @return 品牌名称
     */
    public String getBrandName() {
        return brandName;
    }

    /**
     * 获取销售产品的图片
     *
     * @return 销售产品的图片
     */
    public String getSaleProductImageUrl() {
        return saleProductImageUrl;
    }

    /**
     * 获取销售产品的名称
     *
     * @return 销售产品的名称
     */
    public String getSaleProductName() {
        return saleProductName;
    }

    /**
     * 获取销售产品的规格
     *
     * @return 销售产品的规格
     */
    public String getSaleProductSpec() {
        return saleProductSpec;
    }

    /**
     * 获取市场价
     *
     * @return 市场价
     */
    public Long getRetailPrice() {
        return retailPrice;
    }

    /**
     * 获取促销价
     *
     * @return 促销价
     */
    public Long getPromotionalPrice() {
        return promotionalPrice;
    }

    /**
     * 获取产品详细描述
     *
     * @return 产品详细描述
     */
    public String getProductDetail() {
        return productDetail;
    }

    /**
     * 获取产品名称
     *
     * @return 产品名称
     */
    public String getProductName() {
        // Returns saleProductName, the same value as getSaleProductName; there is no separate
        // product name field.
        return saleProductName;
    }

    /**
     * 获取产品状态
     *
     * @return 产品状态
     */
    public Integer getProductStatus() {
        return productStatus;
    }

    /**
     * 获取订单价格
     *
     * @return 订单价格
     */
    public Long getOrderPrice() {
        return orderPrice;
    }

    /**
     * 获取库存数量
     *
     * @return 库存数量
     */
    public Integer getStockNum() {
        return stockNum;
    }

    /**
     * 设置存量。
     *
     * @param stockNum 存货数量
     */
    public void setStockNum(Integer stockNum) {
        this.stockNum = stockNum;
    }

    /**
     * 获取购物车上的产品数量
     *
     * @return 购物车产品数量
     */
    public Integer getCartNum() {
        return cartNum;
    }

    /**
     * 设置购物车数
     *
     * @param cartNum 购物车数
     */
    public void setCartNum(Integer cartNum) {
        this.cartNum = cartNum;
    }

    /**
     * 是否选中
     *
     * @return
     */
    public boolean isCheck() {
        // Defaults to true, so each new product starts selected until setIsCheck(false) runs.
        return isCheck;
    }

    /**
     * 设置是否选择
     *
     * @param isCheck 是否选中
     */
    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
