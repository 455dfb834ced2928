package jp.maru.liquid.kernel.modules.strategy;

/**
 * ストラテジインターフェース
 */
public interface Strategy {

}
