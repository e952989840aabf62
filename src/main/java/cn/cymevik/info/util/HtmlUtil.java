/*
 * Builds an article page for display from raw HTML. getDetail cuts the title block, the page
 * counter and the main body out with regularMatch, adds a page banner, widens embedded video
 * through movieFit, and wraps the result with local stylesheet and script assets plus the comment
 * count. getNextPageUrl derives the address of a numbered page.
 */
package cn.cymevik.info.util;

import android.text.Html;

import cn.cymevik.info.bean.NewsDetail;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil {
	 public static NewsDetail getDetail(int position,int num_of_comment,String html){
		 NewsDetail model=new NewsDetail();
		 //获表得html内容
		String htmlcontent= regularMatch("<table id=\"main\" class=\"main\">[\\s\\S]*?<div id=\"page-number\">",html);
		 String htmlcontet;
		 String page_html=regularMatch("<div class=\"page page1\">[\\s\\S]*?</div>",html);
		//获取页面总页数
  	String[]	page_count=getPageCount(page_html);  
  	// The page text has the form "index/count" with spaces removed, so "2 / 5" sets index 2 and
  	// count 5. Any other number of parts leaves both unset.
  	if (page_count.length==2){
  		   model.setPageCount(Integer.valueOf(Html.fromHtml(page_count[1]).toString().replace(" ", "")));
  		 model.setPageIndex(Integer.valueOf(Html.fromHtml(page_count[0]).toString().replace(" ", "")));
       }
  	String page_top_body;
  	// A count of 0 gives a one-page banner; otherwise the banner shows the current page and the
  	// total.
  	if(model.getPageCount()==0){
  		page_top_body="<div style=\"text-align: center;margin-top:10px\">共1页</div>";
  				
  	}else{
  		page_top_body="<div style=\"text-align: center;margin-top:10px\">第"+model.getPageIndex() +"页 | 共"+model.getPageCount()+"页"+"</div>";
  			
  	}
     
       //获取表题部分
  		String titlestr=regularMatch("<div class=\"title\">[\\s\\S]*?<table id=\"main\" class=\"main\">",html);
        // The title match ends with the main table tag, which is stripped because htmlcontent
        // starts with the same tag.
        titlestr=titlestr.replace("<table id=\"main\" class=\"main\">", "");
        titlestr=titlestr+page_top_body;
        
        //拼接标题、页码和正文
        htmlcontet=titlestr+htmlcontent;
       //适配电影
         htmlcontet=movieFit(htmlcontet);
        
        //设置内容
      htmlcontet="<html><body><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/page.min.css\">"+htmlcontet +"<script type=\"\">var num_of_comment = "+num_of_comment+";</script><script language=\"javascript\" type=\"text/javascript\" src=\"file:///android_asset/common.js\"></script></body></html>";
        
        
        model.setBody(htmlcontet);
		 return model;
	 }
	 
	/**
	  * 提取正则
	  */
	 public static String regularMatch(String regular,String matchString){
		 // Returns the first match of regular, or "" when nothing matches.
		 String result="";
		  Pattern pa=Pattern.compile(regular);
		  Matcher ma=pa.matcher(matchString);
		  if(ma.find()){
			  result=ma.group();
		  }
		  return result;
	 }
	 /**
	  * 获取页数和当前页数
	  */
	 
	 public static String[] getPageCount  (String string){
		 String[] result=Html.fromHtml(string).toString().split("/");
		  return result;
	 }
	 /**
	  * 适配电影
	  */
	 public static String movieFit(String html){
		 String regex3="style=\"width:480px;height:400px;\"";
		 String regex4="<iframe.*?src";
		 Pattern pa3=Pattern.compile(regex3);
		 Pattern pa4=Pattern.compile(regex4);
		 Matcher ma3=pa3.matcher(html);
		 // The two rewrites are exclusive: once the fixed width style is found, iframe tags are
		 // left as they are.
		 if(ma3.find()){
			 html=ma3.replaceAll("style=\"width:100%;height:400px;\"");
		 }else{
			  Matcher ma4=pa4.matcher(html);
			  if(ma4.find()){
				  html=ma4.replaceAll("<iframe  width=\"100%\"  height=\"420\" frameborder=\"0\" allowfullscreen=\"\"  src");
			  }
		 }
		 return html;
	 }
	 
	 public static String getNextPageUrl(String originalUrl,int position){
		 // Drops the last six characters, the length of ".shtml". Example: "a/b.shtml" with
		 // position 2 gives "a/b_2.shtml".
		 String m_url=originalUrl.substring(0,originalUrl.length()-6);
		 
		return m_url+"_"+position+".shtml";
	 }
}
